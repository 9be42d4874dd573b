/*
 * Mirrors a PlanNode tree as expanded TreeItems by recursively wrapping every child.
 */
package unnamed

import javafx.scene.control.TreeItem

class PlanTreeItem(node: PlanNode) : TreeItem<PlanNode>(node) {
    init {
        setExpanded(true)
        for (child in node.childNodes) {
            children.add(PlanTreeItem(child))
        }
    }
}
