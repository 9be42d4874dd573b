/*
 * On press, clears the shared anchor to Double.MIN_VALUE so ResizeHandler's first drag only
 * records the pointer, avoiding a size jump.
 */
package unnamed;

import javafx.event.Event;
import javafx.event.EventHandler;
import javafx.scene.input.MouseEvent;

final class ResetResizeAnchorHandler implements EventHandler {
   final ResizableNode owner;

   ResetResizeAnchorHandler(ResizableNode owner) {
      this.owner = owner;
   }

   public final void onMousePressed(MouseEvent event) {
      this.owner.setAnchorX(Double.MIN_VALUE);
      this.owner.setAnchorY(Double.MIN_VALUE);
   }

   @Override
   public void handle(Event event) {
      this.onMousePressed((MouseEvent)event);
   }
}
