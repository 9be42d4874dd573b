/*
 * Column click handler: every click makes the column active, but only a plain primary click opens
 * its editor.
 */
package unnamed;

import javafx.event.Event;
import javafx.event.EventHandler;
import javafx.scene.input.MouseButton;
import javafx.scene.input.MouseEvent;

final class PrimaryClickHandler implements EventHandler {
   final DbTableColumn owner;

   PrimaryClickHandler(DbTableColumn owner) {
      this.owner = owner;
   }

   public final void onMouseClicked(MouseEvent event) {
      this.owner.getTable().setActiveColumn(this.owner);
      // Shortcut is Ctrl or, on macOS, Meta, so a shortcut-click selects without editing.
      if (MouseButton.PRIMARY == event.getButton() && !event.isShortcutDown()) {
         this.owner.getTable().openEditor(this.owner);
      }

   }

   @Override
   public void handle(Event event) {
      this.onMouseClicked((MouseEvent)event);
   }
}
