/*
 * Context-menu handler for a record panel that shows the panel's own menu and then a freshly built
 * menu, both at the pointer's screen position.
 */
package unnamed;

import java.util.Arrays;

import javafx.event.Event;
import javafx.event.EventHandler;
import javafx.scene.control.ContextMenu;
import javafx.scene.input.ContextMenuEvent;

final class ContextMenuHandler4 implements EventHandler {
    final RecordPanel owner;
    ContextMenuHandler4(RecordPanel owner) {
        this.owner = owner;
    }
    public final void onContextMenu(ContextMenuEvent e) {
        RecordPanel.getContextMenu(owner).show(owner, e.getScreenX(), e.getScreenY());
        ContextMenu contextMenu = new ContextMenu();
        MessageBundle devBundle = RecordPanel.getBundle(owner);
        String[] names = RecordPanel.getMenuNames();
        // The names array is copied first, so anything MenuBuilder does to its array cannot change
        // the one getMenuNames returned.
        MenuBuilder.build(contextMenu, devBundle, Arrays.copyOf(names, names.length)).show(owner, e.getScreenX(), e.getScreenY());
    }

    @Override
    public void handle(Event event) {
        onContextMenu((ContextMenuEvent) event);
    }
}
