/*
 * Shows the record panel's context menu on request, but only once any in-progress cell edit has
 * ended.
 */
package unnamed;

import javafx.event.Event;
import javafx.event.EventHandler;
import javafx.scene.input.ContextMenuEvent;

final class ContextMenuHandler3 implements EventHandler {
   final RecordPanel owner;

   ContextMenuHandler3(RecordPanel owner) {
      this.owner = owner;
   }

   public final void showContextMenu(ContextMenuEvent event) {
      this.owner.getTableView().stopEditing();
      // If stopEditing left a cell still editing, the menu is not shown at all.
      if (this.owner.getTableView().getEditingCell() == null) {
         RecordPanel.getContextMenu(this.owner).show(this.owner.getTableView(), event.getScreenX(), event.getScreenY());
      }

   }

   @Override
   public void handle(Event event) {
      this.showContextMenu((ContextMenuEvent)event);
   }
}
