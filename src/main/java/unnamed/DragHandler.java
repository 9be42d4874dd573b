/*
 * Moves a DraggablePanel by the pointer's screen-space delta between successive drag events,
 * keeping its layout position non-negative.
 */
package unnamed;

import javafx.event.Event;
import javafx.event.EventHandler;
import javafx.scene.input.MouseEvent;

final class DragHandler implements EventHandler {
   final DraggablePanel owner;

   DragHandler(DraggablePanel owner) {
      this.owner = owner;
   }

   public final void onMouseDragged(MouseEvent event) {
      // Double.MIN_VALUE means no anchor yet; the first drag only records the pointer without
      // moving.
      if (DraggablePanel.getAnchorX(this.owner) == Double.MIN_VALUE) {
         DraggablePanel.setAnchorX(this.owner, event.getScreenX());
         DraggablePanel.setAnchorY(this.owner, event.getScreenY());
      } else {
         // E.g. layoutX 50, anchor 100, screenX 130 gives 80; results below 0 clamp to 0.
         this.owner.setLayoutX(Math.max(0.0, this.owner.getLayoutX() + event.getScreenX() - DraggablePanel.getAnchorX(this.owner)));
         this.owner.setLayoutY(Math.max(0.0, this.owner.getLayoutY() + event.getScreenY() - DraggablePanel.getAnchorY(this.owner)));
         DraggablePanel.setAnchorX(this.owner, event.getScreenX());
         DraggablePanel.setAnchorY(this.owner, event.getScreenY());
         this.owner.notifyPositionChanged();
      }

   }

   @Override
   public void handle(Event event) {
      this.onMouseDragged((MouseEvent)event);
   }
}
