/*
 * Moves a ResizableNode by the pointer's screen delta on each drag, clamping x and y at 0.
 */
package unnamed;

import javafx.event.Event;
import javafx.event.EventHandler;
import javafx.scene.input.MouseEvent;

final class MoveHandler implements EventHandler {
   final ResizableNode owner;

   MoveHandler(ResizableNode owner) {
      this.owner = owner;
   }

   public final void onMouseDragged(MouseEvent event) {
      // An anchor of Double.MIN_VALUE, set on press by ResetMoveAnchorHandler, means the first
      // drag only records the pointer.
      if (this.owner.getAnchorX() == Double.MIN_VALUE) {
         this.owner.setAnchorX(event.getScreenX());
         this.owner.setAnchorY(event.getScreenY());
      } else {
         // E.g. x 20, anchor 300, screenX 280 gives 0.
         this.owner.setX(Math.max(0.0, this.owner.getX() + event.getScreenX() - this.owner.getAnchorX()));
         this.owner.setY(Math.max(0.0, this.owner.getY() + event.getScreenY() - this.owner.getAnchorY()));
         this.owner.setAnchorX(event.getScreenX());
         this.owner.setAnchorY(event.getScreenY());
      }

   }

   @Override
   public void handle(Event event) {
      this.onMouseDragged((MouseEvent)event);
   }
}
