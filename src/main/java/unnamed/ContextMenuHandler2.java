/*
 * Handles a context-menu request on a unit tree by refilling the tree's menu for the selected
 * units and showing it where the request happened.
 */
package unnamed;

import javafx.event.EventHandler;
import javafx.scene.input.ContextMenuEvent;

final class ContextMenuHandler2 implements EventHandler<ContextMenuEvent> {
        final private UnitTree owner;

        ContextMenuHandler2(UnitTree owner) {
            this.owner = owner;
        }

        public final void onContextMenu(ContextMenuEvent event) {
            // The menu is filled before it is shown, so its items match the units selected when
            // the request arrives.
            UnitContextMenu.INSTANCE.fill(UnitTree.getWorkspace(owner),
                    UnitTree.getWorkspace(owner).getDiagram(),
                    UnitTree.getContextMenu(owner),
                    owner.getSelectedUnits());
            // ContextMenu.show(Node, x, y) expects screen coordinates, so the event's screen
            // position is passed.
            UnitTree.getContextMenu(owner).show(UnitTree.getTree(owner), event.getScreenX(), event.getScreenY());
        }

        @Override
        public void handle(ContextMenuEvent event) {
            onContextMenu(event);
        }
}
