/*
 * On mouse press, resets the panel's drag anchor via DraggablePanel.resetAnchor, unlike
 * StartDragHandler without bringing the panel to front.
 */
package unnamed;

import javafx.event.Event;
import javafx.event.EventHandler;
import javafx.scene.input.MouseEvent;

final class ResetDragHandler implements EventHandler {
   final DraggablePanel owner;

   ResetDragHandler(DraggablePanel owner) {
      this.owner = owner;
   }

   public final void onMousePressed(MouseEvent event) {
      DraggablePanel.resetAnchor(this.owner);
   }

   @Override
   public void handle(Event event) {
      this.onMousePressed((MouseEvent)event);
   }
}
