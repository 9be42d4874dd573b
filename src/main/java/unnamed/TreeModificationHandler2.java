/*
 * On any change to a tree item, empties the given cell and refills it with the unit tree's root
 * unit; the event's details are not used.
 */
package unnamed;

import com.alravia.dbschema.diagram.model.TreeUnit;

import javafx.event.EventHandler;
import javafx.scene.control.TreeItem;

final class TreeModificationHandler2 implements EventHandler<TreeItem.TreeModificationEvent<TreeUnit>> {
        final private UnitTree owner;

        final private UnitTreeTableCell cell;

        TreeModificationHandler2(UnitTreeTableCell cell, UnitTree owner) {
            this.cell = cell;
            this.owner = owner;
        }

        public final void onTreeModified(TreeItem.TreeModificationEvent event) {
            // Reset takes the cell through the empty state before populate shows the root as a
            // non-empty item.
            UnitTreeTableCell.reset(cell);
            this.cell.populate(UnitTree.getRootUnit(owner), false);
        }

        @Override
        public void handle(TreeItem.TreeModificationEvent<TreeUnit> event) {
            onTreeModified(event);
        }
}
