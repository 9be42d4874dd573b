/*
 * List cell that shows each string shortened by TextUtils to 60, with the cut in the middle.
 */
package unnamed;

import javafx.scene.control.ListCell;

public final class TruncatingListCell extends ListCell<String> {

    @Override
    protected void updateItem(String item, boolean empty) {
        super.updateItem(item, empty);
        // Cells are reused, so graphic, text and style are reset on every update; empty or null
        // items stay blank.
        this.setGraphic(null);
        this.setText(null);
        this.setStyle("");

        if (!empty && item != null) {
            this.setText(TextUtils.truncate(item, 60, TruncatePosition.CENTER));
        }
    }
}
