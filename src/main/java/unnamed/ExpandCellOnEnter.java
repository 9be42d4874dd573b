/*
 * On mouse entry, widens a tree cell so its full description fits, measuring the text with a
 * throwaway Text node in the cell's font.
 */
package unnamed;

import javafx.event.Event;
import javafx.event.EventHandler;
import javafx.scene.input.MouseEvent;
import javafx.scene.text.Text;

final class ExpandCellOnEnter implements EventHandler {
    final TreeItemCell cell;
    ExpandCellOnEnter(TreeItemCell cell) {
        this.cell = cell;
    }
    public final void onMouseEntered(MouseEvent mouseEvent) {
        String fullText = TreeItemCell.getDescriptionLabel(cell).getText();
        Text helper = new Text(fullText);
        helper.setFont(cell.getFont());
        // The check adds 80 to the measured text: text 300 wide needs 380, so a 250-wide cell
        // expands, while text 100 wide needs 180 and leaves it alone.
        double calculatedWidth = helper.getLayoutBounds().getWidth() + 80d;
        if (calculatedWidth > cell.getWidth() && cell.getTreeTableView().getEditingCell() == null) {
            // Unmanaged, the cell drops out of its parent's layout calculations; nothing happens
            // while a cell is being edited, and ResetCellOnExit restores both settings.
            cell.setManaged(false);
            cell.setPrefWidth(calculatedWidth);
        }
    }

    @Override
    public void handle(Event event) {
        onMouseEntered((MouseEvent) event);
    }
}
