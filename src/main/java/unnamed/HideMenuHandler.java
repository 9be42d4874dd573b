/*
 * Mouse handler that hides both the record panel's own context menu and the menu of its table.
 */
package unnamed;

import javafx.event.Event;
import javafx.event.EventHandler;
import javafx.scene.input.MouseEvent;

final class HideMenuHandler implements EventHandler {
    final RecordPanel owner;
    HideMenuHandler(RecordPanel owner) {
        this.owner = owner;
    }
    public final void onMouseHide(MouseEvent mouseEvent) {
        RecordPanel.getContextMenu(owner).hide();
        owner.getTable().hideMenu();
    }

    @Override
    public void handle(Event event) {
        onMouseHide((MouseEvent) event);
    }

}
