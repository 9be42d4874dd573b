/*
 * Handler for tree modification events. It expands the dependency tree, then has the DiagramView
 * update and redraw, in that order.
 */
package unnamed;

import javafx.event.Event;
import javafx.event.EventHandler;
import javafx.scene.control.TreeItem.TreeModificationEvent;

final class TreeModificationHandler implements EventHandler {
    final DependencyNode tree;
    final DiagramView listener;

    TreeModificationHandler(DependencyNode tree, DiagramView listener) {
        this.tree = tree;
        this.listener = listener;
    }


    /**
     * The event's details are not read, so any modification triggers the full expand, update and
     * redraw sequence.
     */
    public final void onTreeModified(TreeModificationEvent event) {
        this.tree.expand();
        this.listener.update();
        this.listener.redraw();
    }

    @Override
    public void handle(Event event) {
        this.onTreeModified((TreeModificationEvent) event);
    }
}
