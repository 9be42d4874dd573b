/*
 * Table browse node whose parent is fetched from its holder's tree unit on every getParent call.
 */
package unnamed;

import com.alravia.dbschema.diagram.model.TreeUnit;

public final class DatabaseTreeNode extends BrowseTableNode {
   final TreeUnitHolder owner;

   DatabaseTreeNode(TableEntity2 table, TreeUnitHolder owner) {
      super(table);
      this.owner = owner;
   }

   @Override
   public TreeUnit getParent() {
      return this.owner.getTreeUnit();
   }
}
