/*
 * Table cell that shows a row's unit by name, with the unit's icon.
 */
package unnamed;

import javafx.scene.control.TableCell;

public final class UnitTableCell extends TableCell<UnitRow, UnitRow>  {

    public UnitTableCell() {
    }

    protected void updateUnitCell(UnitRow item, boolean empty) {
        super.updateItem(item, empty);
        setGraphic(null);
        setText(null);
        getStyleClass().remove("font-bold");
        // This checks isEmpty() rather than the empty argument; after super.updateItem the two
        // agree.
        if (item != null && ! isEmpty()) {
            setText(item.getUnit().getName());
            setGraphic(item.getUnit().getIcon().toNode());
        }
    }

    @Override
    public void updateItem(UnitRow item, boolean empty) {
        updateUnitCell(item, empty);
    }
}
