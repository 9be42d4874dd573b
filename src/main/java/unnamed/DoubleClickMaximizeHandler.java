/*
 * Toggles the panel's maximized state on double click.
 */
package unnamed;

import javafx.event.Event;
import javafx.event.EventHandler;
import javafx.scene.input.MouseEvent;

final class DoubleClickMaximizeHandler implements EventHandler {
   final DraggablePanel owner;

   DoubleClickMaximizeHandler(DraggablePanel owner) {
      this.owner = owner;
   }

   public final void onMouseClicked(MouseEvent event) {
      // Only count 2 toggles; a triple click changes nothing.
      if (2 == event.getClickCount()) {
         this.owner.maximizedProperty().set(!this.owner.maximizedProperty().getValue());
      }

      // Runs on every click, so the drag anchor is reset even without toggling.
      DraggablePanel.resetAnchor(this.owner);
   }

   @Override
   public void handle(Event event) {
      this.onMouseClicked((MouseEvent)event);
   }
}
