/*
 * HBox base class that applies LayoutKtKt spacing with 0.0 and centre-left alignment in its
 * constructor; subclasses report their selection state.
 */
package unnamed;

import javafx.geometry.Pos;
import javafx.scene.layout.HBox;

public abstract class SelectableRow extends HBox {

    public SelectableRow() {
        LayoutKtKt.withWideSpacing(this, 0.0);
        LayoutKtKt.withAlignment(this, Pos.CENTER_LEFT);
    }

    public abstract boolean isSelected();
}
