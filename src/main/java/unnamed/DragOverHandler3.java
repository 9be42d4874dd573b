/*
 * Drag-over handler that accepts copy or move only for drags carrying the diff clipboard's format
 * that did not start on the canvas node itself.
 */
package unnamed;

import javafx.event.Event;
import javafx.event.EventHandler;
import javafx.scene.input.DragEvent;
import javafx.scene.input.TransferMode;

final class DragOverHandler3 implements EventHandler {
    final ConnectorOwner owner;
    DragOverHandler3(ConnectorOwner owner) {
        this.owner = owner;
    }
    public final void onDragOver(DragEvent dragEvent){
        if (dragEvent.getGestureSource() != owner.getCanvas().getNode() && dragEvent.getDragboard().hasContent(DiffClipboard.instance.getDataFormat())) {
            dragEvent.acceptTransferModes(TransferMode.COPY_OR_MOVE);
        }
        // Consumed on every path, rejected drags included, so parent nodes never see drag-over
        // events from this target.
        dragEvent.consume();
    }

    @Override
    public void handle(Event event) {
        onDragOver((DragEvent) event);
    }
}
