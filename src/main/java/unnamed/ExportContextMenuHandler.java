/*
 * Rebuilds and shows the record panel's context menu on each request, resolving action keys
 * through the panel's message bundle and grouping six export formats in a submenu.
 */
package unnamed;

import java.util.Collection;

import javafx.event.Event;
import javafx.event.EventHandler;
import javafx.scene.control.ContextMenu;
import javafx.scene.control.Menu;
import javafx.scene.input.ContextMenuEvent;

final class ExportContextMenuHandler implements EventHandler {
   final RecordPanel owner;
   final ContextMenu menu;

   ExportContextMenuHandler(RecordPanel owner, ContextMenu menu) {
      this.owner = owner;
      this.menu = menu;
   }

   public final void showMenu(ContextMenuEvent event) {
      this.owner.getTableView().stopEditing();
      // Cleared first because the same menu instance is reused; without it every right-click would
      // append another copy of all entries.
      this.menu.getItems().clear();
      this.menu.setAutoHide(true);
      this.menu.getItems().addAll((Collection)RecordPanel.getMessageBundle(this.owner).resolve(new String[]{"refreshWindow", "join", "removeAllFilters", "separator", "insertRecord", "deleteRecord"}));
      Menu exportMenu = new Menu("Export Data...");
      exportMenu.getItems().addAll((Collection)RecordPanel.getMessageBundle(this.owner).resolve(new String[]{"saveCsvComma", "saveCsvTab", "saveCsvPipe", "saveXml", "saveExcel2003", "saveExcel2007"}));
      this.menu.getItems().add(exportMenu);
      // These follow the submenu, so the order is: table actions, export submenu, then alias and
      // maximize entries.
      this.menu.getItems().addAll((Collection)RecordPanel.getMessageBundle(this.owner).resolve(new String[]{"setAlias", "separator", "maximizeMinimize"}));
      this.menu.show(RecordPanel.getContentNode(this.owner), event.getScreenX(), event.getScreenY());
   }

   @Override
   public void handle(Event event) {
      this.showMenu((ContextMenuEvent)event);
   }
}
