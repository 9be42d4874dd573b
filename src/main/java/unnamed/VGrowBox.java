/*
 * A VBox that takes spare height when placed inside another VBox.
 */
package unnamed;

import javafx.scene.layout.Priority;
import javafx.scene.layout.VBox;

public final class VGrowBox extends VBox {

    public VGrowBox() {
        super();
        VBox.setVgrow(this, Priority.ALWAYS);
    }
}
