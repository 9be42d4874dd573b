/*
 * Mouse-entered handler that widens a HoverWidthTreeCell beyond its column so its whole text
 * shows. TreeCellExitHandler reverts the change.
 */
package unnamed;

import javafx.event.Event;
import javafx.event.EventHandler;
import javafx.scene.input.MouseEvent;
import javafx.scene.text.Text;

final class TreeCellEnterHandler implements EventHandler {
    final HoverWidthTreeCell owner;

    TreeCellEnterHandler(HoverWidthTreeCell owner) {
        this.owner = owner;
    }

    public final void onEnter(MouseEvent event) {
        Text text = new Text(owner.getText());
        text.setFont(owner.getFont());
        // Text width in the cell's font plus 10 pixels; e.g. 150 measured against a 120-wide cell
        // gives 160, so the cell widens.
        double pref = text.getLayoutBounds().getWidth() + 10;
        // Only widen the cell while no cell is being edited.
        if (pref > owner.getWidth() && owner.getTreeTableView().getEditingCell() == null) {
            // While unmanaged, the parent no longer lays the cell out, so the new width does not
            // shift other cells.
            owner.setManaged(false);
            owner.setPrefWidth(pref);
        }
    }

    @Override
    public void handle(Event event) {
        onEnter((MouseEvent)event);
    }
}
