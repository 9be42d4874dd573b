/*
 * Mouse-entered handler that widens a HoverWidthTableCell so its whole text shows. CellExitHandler
 * undoes this through restoreWidth.
 */
package unnamed;

import javafx.event.Event;
import javafx.event.EventHandler;
import javafx.scene.input.MouseEvent;
import javafx.scene.text.Text;

final class CellEnterHandler implements EventHandler {
    final HoverWidthTableCell owner;
    CellEnterHandler(HoverWidthTableCell owner) {
        this.owner = owner;
    }

    public final void onEnter(MouseEvent event) {
        Text text = new Text(owner.getText());
        text.setFont(owner.getFont());
        // Text width in the cell's font plus 10 pixels; e.g. a 120-pixel text in a 100-pixel cell
        // gives 130, so the cell widens.
        double pref = text.getLayoutBounds().getWidth() + 10;
        if (pref > owner.getWidth() && owner.getTableView().getEditingCell() == null) {
            // While unmanaged, the parent no longer lays the cell out, so the new width does not
            // reflow the row.
            owner.setManaged(false);
            owner.setPrefWidth(pref);
        }
    }

    @Override
    public void handle(Event event) {
        onEnter((MouseEvent)event);
    }
}
