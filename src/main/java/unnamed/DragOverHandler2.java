/*
 * Decides whether a drag over a schema tree cell may drop: copy or move is accepted only when the
 * dragboard carries the diff clipboard's format, units are held, and the cell resolves to a
 * schema.
 */
package unnamed;

import javafx.event.EventHandler;
import javafx.scene.input.DragEvent;
import javafx.scene.input.Dragboard;
import javafx.scene.input.TransferMode;

final class DragOverHandler2 implements EventHandler<DragEvent> {
        final private SchemaTreeCell cell;

        DragOverHandler2(SchemaTreeCell cell) {
            this.cell = cell;
        }

        public final void onDragOver(DragEvent event) {
            Dragboard dragboard = event.getDragboard();
            // Both checks are needed: the format only marks a drag started from the unit tree,
            // while the units themselves sit in DiffClipboard, not on the dragboard.
            if (dragboard.hasContent(DiffClipboard.INSTANCE.getDataFormat()) && DiffClipboard.INSTANCE.hasUnits()) {
                if (cell.getSchema() != null) {
                    event.acceptTransferModes(TransferMode.COPY_OR_MOVE);
                    // When no check passes, no transfer mode is accepted and the drop is refused.
                    event.consume();
                }

            }
        }

        @Override
        public void handle(DragEvent event) {
            onDragOver(event);
        }
}
