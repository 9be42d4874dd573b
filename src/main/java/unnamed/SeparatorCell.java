/*
 * List cell for value templates: three known templates show a readable name, with the raw template
 * as a grey label to the right. Any other string is shown as it is.
 */
package unnamed;

import javafx.scene.control.ContentDisplay;
import javafx.scene.control.Label;
import javafx.scene.control.ListCell;

public final class SeparatorCell extends ListCell<String> {
    private final Label label = new Label();

    public SeparatorCell() {
        this.setContentDisplay(ContentDisplay.RIGHT);
        this.label.getStyleClass().add("text-gray");
    }

    protected void updateSeparatorItem(String item, boolean empty) {
        super.updateItem(item, empty);
        // Text is set before the empty check; an empty cell normally holds a null item, which
        // clears the text.
        setText(item);
        this.setGraphic(null);
        if (item != null && !empty) {
            String description;
            // Only exact matches get a name. For example "${value};" falls to default and keeps
            // its raw text with no graphic.
            switch (item) {
                case "<tag>${value}</tag>":
                    description = "XML";
                    break;
                case "${value},":
                    description = "Comma Separated";
                    break;
                case "${value}|":
                    description = "Pipe Separated";
                    break;
                default:
                    description = null;
            }

            if (description != null) {
                this.setText(description);
                this.label.setText(item);
                // The label is shared by every row this cell shows. The setGraphic(null) above
                // removes it from rows that don't match.
                this.setGraphic(label);
            }
        }
    }

    @Override
    public void updateItem(String item, boolean empty) {
        updateSeparatorItem(item, empty);
    }
}
