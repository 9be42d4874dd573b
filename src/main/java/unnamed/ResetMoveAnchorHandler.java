/*
 * On press, clears the node's anchor to the Double.MIN_VALUE marker so the next MoveHandler drag
 * starts fresh instead of jumping.
 */
package unnamed;

import javafx.event.Event;
import javafx.event.EventHandler;
import javafx.scene.input.MouseEvent;

final class ResetMoveAnchorHandler implements EventHandler {
   final ResizableNode owner;

   ResetMoveAnchorHandler(ResizableNode owner) {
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
