/*
 * List cell that shows an item type by its toString text, with the item-type icon.
 */
package unnamed;

import javafx.scene.control.ListCell;

final class ItemTypeCell extends ListCell<ItemType> {
    public ItemTypeCell() {
    }

    protected void updateItemCell(ItemType unitType, boolean empty) {
        super.updateItem(unitType, empty);
        // Text, graphic and the bold class are cleared on every call because cells are reused;
        // empty or null rows stay blank.
        setText(null);
        setGraphic(null);
        getStyleClass().removeAll("font-bold");
        if (!empty && unitType != null) {
            setText(unitType.toString());
            setGraphic(Icons.INSTANCE.itemTypeIcon().createNode(new String[]{CssStyles.INSTANCE.typeStyle()}));
        }
    }

    @Override
    public void updateItem(ItemType item, boolean empty) {
        updateItemCell(item, empty);
    }
}
