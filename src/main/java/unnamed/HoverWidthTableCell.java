/*
 * Table cell that widens over its neighbours on hover so its full text shows, and shrinks back on
 * exit.
 */
package unnamed;

import javafx.scene.control.TableCell;
import javafx.scene.layout.Region;

public class HoverWidthTableCell extends TableCell {

    public HoverWidthTableCell() {
        super();
        setOnMouseEntered(new CellEnterHandler(this));
        setOnMouseExited(new CellExitHandler(this));
    }

    /**
     * Acts only after the enter handler unmanaged the cell; it then resets the preferred width to
     * the computed size.
     */
    protected final void restoreWidth() {
        if (!this.isManaged()) {
            this.setManaged(true);
            this.setPrefWidth(Region.USE_COMPUTED_SIZE);
        }

    }
}
