package unnamed;

import javafx.geometry.Pos;
import javafx.scene.layout.HBox;

/**
 * Horizontal row with its children centred vertically on the left. Subclasses decide selection.
 */
public abstract class SelectableRow extends HBox {

    public SelectableRow() {
        LayoutKt.withWideSpacing(this, 0.0, 1, null);
        LayoutKt.withAlignment(this, Pos.CENTER_LEFT);
    }

    public abstract boolean isSelected();
}
