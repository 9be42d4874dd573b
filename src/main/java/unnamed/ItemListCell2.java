/*
 * List cell that clears its text and graphic on every update and, for a non-empty cell, shows a
 * fresh ItemPreviewPane built from the owner's model and the item.
 */
package unnamed;

import javafx.scene.control.ListCell;

/**
 * List cell that shows each item as a preview pane.
 */
final class ItemListCell2 extends ListCell {

    public ItemListCell2(ListEditorPane owner) {
        this.owner = owner;
    }

    final ListEditorPane owner;

    protected void renderItem(ListItem2 item, boolean empty) {
        super.updateItem(item, empty);
        // Cells are reused, so stale content is cleared before the empty check.
        setText(null);
        setGraphic(null);
        if (item == null || isEmpty()) {
            return;
        }
        setGraphic(new ItemPreviewPane(ListEditorPane.getModel(owner), item, false, 4, null));
    }

    @Override
    public void updateItem(Object item, boolean empty) {
        renderItem((ListItem2) item, empty);
    }
}
