/*
 * List cell for a GroupEditDialog that shows each ReferenceLabel through a localized string from
 * the dialog's resources. If no string is found, it falls back to the label's own text.
 */
package unnamed;

import javafx.scene.control.ListCell;

public final class LineTypeCell extends ListCell {
    final GroupEditDialog listView;

    public LineTypeCell(GroupEditDialog listView) {
        this.listView = listView;
    }

    protected void updateCell(ReferenceLabel label, boolean empty) {
        super.updateItem(label, empty);
        this.setText(null);
        this.setGraphic(null);
        if (label != null && !empty) {
            // The key embeds the label's toString, so a label that prints as X looks up
            // "lineType.X.text". A null result means no entry exists and triggers the fallback.
            String text = this.listView.getRx().findString("lineType." + label + ".text");
            if (text == null) {
                text = label.getLabel();
            }

            this.setText(text);
        }

    }

    @Override
    public void updateItem(Object item, boolean empty) {
        this.updateCell((ReferenceLabel) item, empty);
    }
}
