package unnamed

import software.coley.bentofx.layout.container.DockContainerLeaf

object DockActions {
    /**
     * A double click on the selected tab folds its area to the tabs, and unfolds it again.
     */
    @JvmStatic
    fun handleDoubleClick(leaf: DockContainerLeaf) {
        val branch = leaf.parentContainer ?: return
        branch.setContainerCollapsed(leaf, !branch.isContainerCollapsed(leaf))
    }
}
