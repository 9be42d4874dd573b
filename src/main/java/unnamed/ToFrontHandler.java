/*
 * Raises the panel above its siblings on mouse press, so it draws over overlapping panels, without
 * touching the drag anchor.
 */
package unnamed;

import javafx.event.Event;
import javafx.event.EventHandler;
import javafx.scene.input.MouseEvent;

final class ToFrontHandler implements EventHandler {
   final DraggablePanel owner;

   ToFrontHandler(DraggablePanel owner) {
      this.owner = owner;
   }

   public final void onMousePressed(MouseEvent event) {
      this.owner.toFront();
   }

   @Override
   public void handle(Event event) {
      this.onMousePressed((MouseEvent)event);
   }
}
