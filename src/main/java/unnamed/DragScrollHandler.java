/*
 * Records each drag position, in the event's local coordinates, as the holder's shared drag point
 * that ScrollDragHandler measures scroll deltas from.
 */
package unnamed;

import javafx.event.Event;
import javafx.event.EventHandler;
import javafx.scene.input.MouseEvent;

final class DragScrollHandler implements EventHandler {
   final ScrollPaneHolder owner;

   DragScrollHandler(ScrollPaneHolder owner) {
      this.owner = owner;
   }

   public final void onMouseDragged(MouseEvent event) {
      ScrollPaneHolder.getDragPoint(this.owner).set(event.getX(), event.getY());
   }

   @Override
   public void handle(Event event) {
      this.onMouseDragged((MouseEvent)event);
   }
}
