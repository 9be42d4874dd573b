/*
 * An HBox that takes spare width when placed inside another HBox.
 */
package unnamed;

import javafx.scene.layout.HBox;
import javafx.scene.layout.Priority;

public final class HGrowBox extends HBox {

    public HGrowBox() {
        super();
        HBox.setHgrow(this, Priority.ALWAYS);
    }
}
