/*
 * Tree table cell that shows folders by name, optionally with their size, and units by name and
 * icon. populate and reset let other code fill or empty a cell directly, through the same update
 * path the tree uses.
 */
package unnamed;

import com.alravia.dbschema.diagram.model.AbstractUnit;
import com.alravia.dbschema.diagram.model.Folder;
import com.alravia.dbschema.diagram.model.TreeUnit;

import javafx.scene.control.TreeTableCell;

public class UnitTreeTableCell extends TreeTableCell<TreeUnit, TreeUnit> {
    /**
     * When true, a folder's size is added to its name; for example a folder "Tables" of size 3
     * shows "Tables (3)".
     */
    private final boolean showCount;

    public UnitTreeTableCell(boolean showCount) {
        this.showCount = showCount;
    }

    protected void updateUnit(TreeUnit item, boolean empty) {
        super.updateItem(item, empty);
        // Stylesheets are cleared on every update, so any added to the cell do not carry over to
        // the next row.
        getStylesheets().clear();
        setGraphic(null);
        setText(null);

        // Folder is tested first, so it wins for an item that is both. A null item, or one that is
        // neither kind, leaves the text and graphic empty.
        if ( ! empty) {
            if (item instanceof Folder){
                setText(showCount ? ((Folder) item).getName() + " (" + ((Folder) item).size() + ")" : ((Folder) item).getName());
                setGraphic(AppContext.INSTANCE.folderIcon().createNode());
            }else if (item instanceof AbstractUnit) {
                setText(((AbstractUnit) item).getName());
                setGraphic(((AbstractUnit) item).getIcon().create());
            }
        }
    }

    @Override
    public void updateItem(TreeUnit item, boolean empty) {
        updateUnit(item, empty);
    }

    /** Fills the cell with the unit, as the tree fills its rows. */
    public void populate(TreeUnit item, boolean empty) {
        updateUnit(item, empty);
    }

    /** Empties the cell. */
    public static void reset(UnitTreeTableCell cell) {
        // Passes a null item marked empty, which clears the text, graphic and stylesheets.
        cell.updateUnit(null, true);
    }
}
