/*
 * List cell that shows a DiagramGroup by its path next to a group icon. Empty or null rows get
 * cleared text and graphic, so a reused cell shows no stale group.
 */
package unnamed;

import com.alravia.dbschema.schema.DiagramGroup;

import javafx.scene.control.ListCell;

final class DiagramGroupCell extends ListCell {

    public DiagramGroupCell() {
    }

    protected void updateCell(DiagramGroup group, boolean empty) {
        super.updateItem(group, empty);
        if (!empty && group != null) {
            this.setText(group.path());
            // A new icon node is made on each update because a JavaFX node can sit in only one
            // parent at a time.
            this.setGraphic(AppContext.INSTANCE.getGroupIcon().createView(new String[0]));
        } else {
            this.setText(null);
            this.setGraphic(null);
        }

    }

    @Override
    public void updateItem(Object item, boolean empty) {
        this.updateCell((DiagramGroup) item, empty);
    }
}
