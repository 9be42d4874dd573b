/*
 * On press, clears the panel's drag anchor to the Double.MIN_VALUE marker so DragHandler's first
 * move only records the pointer, and raises the panel.
 */
package unnamed;

import javafx.event.Event;
import javafx.event.EventHandler;
import javafx.scene.input.MouseEvent;

final class StartDragHandler implements EventHandler {
   final DraggablePanel owner;

   StartDragHandler(DraggablePanel owner) {
      this.owner = owner;
   }

   public final void onMousePressed(MouseEvent event) {
      DraggablePanel.setAnchorX(this.owner, Double.MIN_VALUE);
      DraggablePanel.setAnchorY(this.owner, Double.MIN_VALUE);
      this.owner.toFront();
   }

   @Override
   public void handle(Event event) {
      this.onMousePressed((MouseEvent)event);
   }
}
