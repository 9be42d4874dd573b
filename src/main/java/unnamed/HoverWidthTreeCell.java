/*
 * Tree table cell that widens over its neighbours on hover so its full text shows, and shrinks
 * back on exit.
 */
package unnamed;

import javafx.scene.control.TreeTableCell;
import javafx.scene.layout.Region;

public class HoverWidthTreeCell extends TreeTableCell {

    public HoverWidthTreeCell() {
        super();
        setOnMouseEntered(new TreeCellEnterHandler(this));
        setOnMouseExited(new TreeCellExitHandler(this));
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
