/*
 * Drop handler that turns each table entity on the shared diff clipboard into a diagram node at
 * the drop point, then empties the clipboard.
 */
package unnamed;

import com.alravia.dbschema.diagram.model.TreeUnit;


import javafx.event.Event;
import javafx.event.EventHandler;
import javafx.scene.input.DragEvent;

final class DragDropHandler3 implements EventHandler {
    final ConnectorOwner owner;
    DragDropHandler3(ConnectorOwner owner) {
        this.owner = owner;
    }
    public final void onDragDropped(DragEvent dragEvent) {
        // A drop whose dragboard lacks the clipboard's format is left unconsumed, so it keeps
        // propagating to other handlers.
        if (dragEvent.getDragboard().hasContent(DiffClipboard.instance.getDataFormat())) {
            for (TreeUnit unit : DiffClipboard.instance.getUnits()) {
                if (unit instanceof TableEntity) {
                    BrowseTableNode node = owner.getDiagram().createNode((TableEntity) unit);
                    // Drop coordinates are truncated to int; for example x 120.7 places the node
                    // at 120.
                    node.setPosition((int) dragEvent.getX(), (int) dragEvent.getY());
                    ConnectorOwner.attach(owner, node).refresh();
                }
            }
            // Clearing after the loop also discards units that were not table entities, and keeps
            // a later drop from recreating the same nodes.
            DiffClipboard.instance.getUnits().clear();
            dragEvent.setDropCompleted(true);
            dragEvent.consume();
        }
    }

    @Override
    public void handle(Event event) {
        onDragDropped((DragEvent) event);
    }
}
