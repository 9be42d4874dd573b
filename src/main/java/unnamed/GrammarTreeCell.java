/*
 * Tree-table cell that labels grammar elements: lists as "Phrase", sentences as "Sentence", text
 * segments by their kind. Phrases and sentences are shown in bold.
 */
package unnamed;

import javafx.scene.control.TreeTableCell;

public final class GrammarTreeCell extends TreeTableCell {

    GrammarTreeCell() {
    }

    protected void updateCellItem(Element item, boolean empty) {
        super.updateItem(item, empty);
        // Cells are reused, so the old label is cleared before an empty or null item arrives.
        this.setText(null);
        if (item != null) {
            if (item instanceof ElementList) {
                this.setText("Phrase");
            } else if (item instanceof SentenceValue) {
                this.setText("Sentence");
            } else if (item instanceof TextSegment) {
                this.setText("" + ((TextSegment) item).getKind());
            }

            // Other item types reset the style to null, so a reused cell does not stay bold.
            this.setStyle(!(item instanceof SentenceValue) && !(item instanceof ElementList) ? null : "-fx-font-weight:bold");
        }
    }

    @Override
    public void updateItem(Object item, boolean empty) {
        updateCellItem((Element) item, empty);
    }
}
