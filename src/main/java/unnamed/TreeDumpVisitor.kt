/*
 * A SearchVisitor that writes one line per branch, leaf and dockable into a shared StringBuilder.
 * Each line is indented by the starting depth plus the container's ancestor count from
 * DockLayout.getDepth. A dockable whose node holds a nested layout has that layout's tree appended
 * one level below the dockable's own line.
 */
package unnamed

import software.coley.bentofx.dockable.Dockable
import software.coley.bentofx.layout.container.DockContainerBranch
import software.coley.bentofx.layout.container.DockContainerLeaf
import software.coley.bentofx.search.SearchVisitor

class TreeDumpVisitor(
    private val layout: DockLayout,
    private val builder: StringBuilder,
    private val depth: Int,
) : SearchVisitor {

    override fun visitBranch(branch: DockContainerBranch): Boolean {
        layout.appendIndent(builder, depth + layout.getDepth(branch))
        builder.append("Branch: ").append(branch.identifier).append(" | Orientation: ").append(branch.orientation).append("\n")
        return true
    }

    override fun visitLeaf(leaf: DockContainerLeaf): Boolean {
        layout.appendIndent(builder, depth + layout.getDepth(leaf))
        builder.append("Leaf: ").append(leaf.identifier).append(" | Side: ").append(leaf.side).append("\n")
        return true
    }

    override fun visitDockable(dockable: Dockable): Boolean {
        // A dockable sits one level below its container; for example, with starting depth 0 and a
        // leaf at depth 2, the dockable line gets 3 indents and a nested tree starts at 4. Without
        // a container, only the starting depth plus one is used.
        val nestedDepth = depth + (dockable.container?.let { layout.getDepth(it) } ?: 0) + 1
        layout.appendIndent(builder, nestedDepth)
        builder.append("Dockable: ").append(dockable.title).append("\n")
        val nestedLayout: NestedLayoutHolder? = dockable.node as? NestedLayoutHolder
        if (nestedLayout != null) {
            layout.appendTree(builder, nestedLayout.getNestedLayout().getRootBranch(), nestedDepth + 1)
        }
        return true
    }
}
