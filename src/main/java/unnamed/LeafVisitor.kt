/*
 * A SearchVisitor that calls a callback for each dockable in a leaf, then, if the dockable's node
 * holds a nested layout with a root branch, walks that layout through owner.forEachLeafIn, so
 * nested trees are covered to any depth.
 */
package unnamed

import software.coley.bentofx.dockable.Dockable
import software.coley.bentofx.layout.container.DockContainerLeaf
import software.coley.bentofx.search.SearchVisitor

class LeafVisitor(
    private val function: (DockContainerLeaf, Dockable) -> Unit,
    private val owner: DockLayout,
) : SearchVisitor {

    override fun visitLeaf(leaf: DockContainerLeaf): Boolean {
        // Iterating over a copy lets the callback remove dockables from the leaf without
        // disturbing the loop.
        for (dockable in leaf.dockables.toList()) {
            function(leaf, dockable)
            val nestedChild = (dockable.node as? NestedLayoutHolder)?.getNestedLayout()
            if (nestedChild != null) {
                val rootBranch = nestedChild.getRootBranch()
                if (rootBranch != null) {
                    owner.forEachLeafIn(rootBranch, function)
                }
            }
        }
        return true
    }
}
