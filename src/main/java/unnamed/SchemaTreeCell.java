/*
 * Tree cell for the unit tree that wires its drag start, drag over and drop handlers, and resolves
 * the schema a row belongs to for the drop checks.
 */
package unnamed;

import com.alravia.dbschema.diagram.model.Folder;
import com.alravia.dbschema.diagram.model.TreeUnit;
import com.alravia.dbschema.schema.Schema;

final class SchemaTreeCell extends BaseTreeCell {

        public SchemaTreeCell(UnitTree owner) {
            this.owner = owner;
            setOnDragDetected(new DragStartHandler2(this, owner));
            setOnDragOver(new DragOverHandler2(this));
            setOnDragDropped(new DragDropHandler2(this, owner));
        }

        public final Schema getSchema() {
            // A folder resolves to its parent, one level only, so a folder directly under a schema
            // counts as that schema. Anything else gives null.
            TreeUnit treeUnit = getItem();
            if (treeUnit instanceof Folder) {
                treeUnit = ((Folder)treeUnit).getParent();
            }

            return treeUnit instanceof Schema ? (Schema)treeUnit : null;
        }

        final private UnitTree owner;
}
