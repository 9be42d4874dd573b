/*
 * On mouse exit, undoes ExpandCellOnEnter by returning the cell to managed layout with its
 * computed preferred width.
 */
package unnamed;

import javafx.event.Event;
import javafx.event.EventHandler;
import javafx.scene.input.MouseEvent;

final class ResetCellOnExit implements EventHandler {
    final TreeItemCell cell;
    ResetCellOnExit(TreeItemCell cell) {
        this.cell = cell;
    }
    public final void onMouseExited(MouseEvent mouseEvent) {
        if (!cell.isManaged()) {
            cell.setManaged(true);
            // -1 is JavaFX's USE_COMPUTED_SIZE, so the width again comes from the cell's content.
            cell.setPrefWidth(-1.0D);
        }
    }

    @Override
    public void handle(Event event) {
        onMouseExited((MouseEvent) event);
    }
}
