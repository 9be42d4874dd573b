/*
 * Creates an empty region that grows in both directions and fills spare space in an HBox or VBox.
 */
package unnamed;

import javafx.scene.Node;
import javafx.scene.layout.HBox;
import javafx.scene.layout.Priority;
import javafx.scene.layout.Region;
import javafx.scene.layout.VBox;

public final class Spacers {

    public static final Node createSpacer() {
        Region spacer = new Region();
        // Both constraints are set so one spacer works in either box type.
        VBox.setVgrow(spacer, Priority.ALWAYS);
        HBox.setHgrow(spacer, Priority.ALWAYS);
        return spacer;
    }
}
