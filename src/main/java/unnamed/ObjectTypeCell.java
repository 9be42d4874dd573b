/*
 * List cell for object types in an ObjectTypePanel, labelled per database through SqlStatement and
 * shown bold with the object-type icon.
 */
package unnamed;

import javafx.scene.control.ListCell;

final class ObjectTypeCell extends ListCell<ObjectType> {

    final private ObjectTypePanel owner;

    public ObjectTypeCell(ObjectTypePanel owner) {
        this.owner = owner;
    }

    protected void updateTypeCell(ObjectType unitType, boolean empty) {
        super.updateItem(unitType, empty);
        setText(null);
        setGraphic(null);
        // Bold is removed before it is re-added, so a reused cell that now shows an empty row
        // loses it.
        getStyleClass().removeAll("font-bold");
        if (!empty && unitType != null) {
            // The label depends on the project's database id, reached through the panel's editor
            // and workspace on every update.
            setText(SqlStatement.INSTANCE.getLabel(ObjectTypePanel.getEditor(owner).getWorkspace().getProject().getDbId(), unitType));
            setGraphic(AppContext.INSTANCE.objectTypeIcon().createNode(new String[]{CssStyles.INSTANCE.typeStyle()}));
            getStyleClass().add("font-bold");
        }
    }

    @Override
    public void updateItem(ObjectType item,  boolean empty) {
        updateTypeCell(item, empty);
    }
}
