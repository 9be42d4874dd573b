/*
 * Pans the scroll pane while the secondary button is held, by drag distance as a fraction of
 * content size.
 */
package unnamed;

import javafx.event.Event;
import javafx.event.EventHandler;
import javafx.scene.input.MouseEvent;

final class ScrollDragHandler implements EventHandler {
   final ScrollPaneHolder owner;

   ScrollDragHandler(ScrollPaneHolder owner) {
      this.owner = owner;
   }

   public final void onMouseDragged(MouseEvent event) {
      if (event.isSecondaryButtonDown()) {
         // E.g. drag point x 300, event x 250, content width 1000 add 0.05 to hvalue; results
         // clamp to 0..1.
         this.owner.setHvalue(Math.min(1.0, Math.max(0.0, this.owner.getHvalue() + (ScrollPaneHolder.getDragPoint(this.owner).getX() - event.getX()) / this.owner.getContentPane().getWidth())));
         this.owner.setVvalue(Math.min(1.0, Math.max(0.0, this.owner.getVvalue() + (ScrollPaneHolder.getDragPoint(this.owner).getY() - event.getY()) / this.owner.getContentPane().getHeight())));
      }

   }

   @Override
   public void handle(Event event) {
      this.onMouseDragged((MouseEvent)event);
   }
}
