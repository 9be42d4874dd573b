/*
 * Tree-table cell that shows a TreeNodeData's details text. It clears text and graphic first and
 * fills the text only when the item is non-null.
 */
package unnamed;

import javafx.scene.control.TreeTableCell;

public final class ItemTextCell extends TreeTableCell {

    protected void updateCell(TreeNodeData item, boolean empty) {
        super.updateItem(item, empty);
        this.setText(null);
        this.setGraphic(null);
        if (item != null) {
            this.setText(item.getDetails());
        }

    }

    @Override
    public void updateItem(Object item, boolean empty) {
        this.updateCell((TreeNodeData) item, empty);
    }
}
