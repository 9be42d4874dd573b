/*
 * Tree-table cell that shows a TreeNodeData's name and icon and colors the text by alter kind:
 * create is green, drop is red and change is blue.
 */
package unnamed;

import javafx.scene.control.TreeTableCell;

import kotlin.NoWhenBranchMatchedException;

public final class StyledItemCell extends TreeTableCell {

    protected void updateCell(TreeNodeData item, boolean empty) {
        super.updateItem(item, empty);
        this.setText(null);
        this.setGraphic(null);
        // The color classes are removed first because cells are reused. Otherwise a row could keep
        // the previous item's color or end up with two colors.
        this.getStyleClass().removeAll(new String[]{"text-green", "text-red", "text-blue"});
        if (item != null) {
            this.setText(item.getName());
            if (item.getIcon() != null) {
                this.setGraphic(item.getIcon().toNode());
            }

            AlterKind kind = item.getAlterKind();
            // A null kind adds no color class and leaves the default text style.
            if (kind != null) {
                switch (kind) {
                    case create -> this.getStyleClass().add("text-green");
                    case drop -> this.getStyleClass().add("text-red");
                    case change -> this.getStyleClass().add("text-blue");
                    // Any AlterKind constant other than the three above throws
                    // NoWhenBranchMatchedException.
                    default -> throw new NoWhenBranchMatchedException();
                }
            }
        }

    }

    @Override
    public void updateItem(Object item, boolean empty) {
        this.updateCell((TreeNodeData) item, empty);
    }
}
