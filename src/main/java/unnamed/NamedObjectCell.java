/*
 * List cell that shows a TableEntity2 by its schema-qualified name, plus its icon when the entity
 * is also an AbstractUnit.
 */
package unnamed;

import com.alravia.dbschema.diagram.model.AbstractUnit;

import javafx.scene.control.ListCell;

public final class NamedObjectCell extends ListCell {

    protected void updateCell(TableEntity2 entity, boolean empty) {
        super.updateItem(entity, empty);
        this.setText(null);
        this.setGraphic(null);
        if (entity != null && !empty) {
            this.setText(entity.getNameWithSchemaName());
            // Entities that are not AbstractUnit show text only, and the graphic stays null from
            // the reset above.
            AbstractUnit unit = entity instanceof AbstractUnit ? (AbstractUnit) entity : null;
            if (unit != null) {
                this.setGraphic(unit.getIcon().create());
            }
        }

    }

    @Override
    public void updateItem(Object item, boolean empty) {
        this.updateCell((TableEntity2) item, empty);
    }
}
