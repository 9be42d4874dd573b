/*
 * Resizes a ResizableNode by the pointer's screen delta per drag, never letting width or height
 * drop below 0.
 */
package unnamed;

import javafx.event.Event;
import javafx.event.EventHandler;
import javafx.scene.input.MouseEvent;

final class ResizeHandler implements EventHandler {
   final ResizableNode owner;

   ResizeHandler(ResizableNode owner) {
      this.owner = owner;
   }

   public final void onMouseDragged(MouseEvent event) {
      // No anchor yet means this first drag only records the pointer.
      if (this.owner.getAnchorX() == Double.MIN_VALUE) {
         this.owner.setAnchorX(event.getScreenX());
         this.owner.setAnchorY(event.getScreenY());
      } else {
         // E.g. width 200, anchor 100, screenX 90 gives 190, then the anchor moves to 90.
         this.owner.setWidth(Math.max(0.0, this.owner.getWidth() + event.getScreenX() - this.owner.getAnchorX()));
         this.owner.setHeight(Math.max(0.0, this.owner.getHeight() + event.getScreenY() - this.owner.getAnchorY()));
         this.owner.setAnchorX(event.getScreenX());
         this.owner.setAnchorY(event.getScreenY());
      }

   }

   @Override
   public void handle(Event event) {
      this.onMouseDragged((MouseEvent)event);
   }
}
