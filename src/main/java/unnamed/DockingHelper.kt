/*
 * Builds bentofx docking UI around descriptor objects. openDockable finds or creates a leaf, keyed
 * by the descriptor's leafId, inside a branch. It wraps the descriptor's content in a new
 * Dockable, inserts it, and optionally selects it or collapses the leaf. Leaves get a menu for
 * choosing their side. SceneUnit descriptors also get a tab context menu with rename, comment,
 * close and close-other actions, and each action is routed to a private handler.
 */
package unnamed

import com.alravia.dbschema.diagram.model.AbstractUnit
import com.alravia.dbschema.diagram.model.TreeUnit
import javafx.event.ActionEvent
import javafx.geometry.Side
import javafx.scene.Node
import javafx.scene.control.ContextMenu
import javafx.scene.control.Label
import javafx.scene.control.MenuItem
import javafx.scene.control.SeparatorMenuItem
import software.coley.bentofx.dockable.Dockable
import software.coley.bentofx.layout.container.DockContainerBranch
import software.coley.bentofx.layout.container.DockContainerLeaf

object DockingHelper {

    fun buildSideMenu(menu: ContextMenu, leaf: DockContainerLeaf?): ContextMenu {
        for (side in Side.entries) {
            val item = MenuItem(side.name)
            // The leaf must not be null, because the !! throws otherwise. The current side shows a
            // check mark and every other side gets a blank label.
            item.graphic = Label(if (side == leaf!!.side) "\u2713" else " ")
            item.setOnAction { setLeafSide(leaf, side, it) }
            menu.items.add(item)
        }
        return menu
    }

    private fun setLeafSide(leaf: DockContainerLeaf, side: Side, event: ActionEvent) {
        leaf.side = side
    }

    private fun createLeafMenu(leaf: DockContainerLeaf?): ContextMenu {
        return buildSideMenu(ContextMenu(), leaf)
    }

    private fun dockableIcon(descriptor: Dockable2, dockable: Dockable): Node = descriptor.header

    fun openDockable(
        branch: DockContainerBranch,
        descriptor: Dockable2,
        select: Boolean = true,
        collapse: Boolean = false,
        prune: Boolean = true,
        insertBeforeLast: Boolean = false
    ): Dockable {
        // Reuses the first child whose identifier equals the leaf id. If that child is not a leaf, a
        // new leaf is created and added.
        val leaf = branch.childContainers.firstOrNull {
            it.identifier == descriptor.leafId
        } as? DockContainerLeaf ?: branch.bento.dockBuilding().leaf(descriptor.leafId).apply {
            // The side menu always targets the leaf created here
            setMenuFactory { DockingHelper.createLeafMenu(this) }
            side = descriptor.side.side
            setCanSplit(true)
            // The caller's prune flag is applied only to a newly built leaf; a reused leaf keeps
            // its own setting.
            setPruneWhenEmpty(prune)
            branch.addContainers(this)
        }

        val dockable = branch.bento.dockBuilding().dockable().apply {
            title = descriptor.id
            node = descriptor.content
            setIconFactory { DockingHelper.dockableIcon(descriptor, it) }
            // Closability follows the descriptor's own setting.
            isClosable = descriptor.isClosable
        }

        // With three tabs the new one is added at index 2, before the last tab. On an empty leaf
        // it falls back to a plain append.
        if (insertBeforeLast && leaf.dockables.isNotEmpty()) {
            leaf.addDockable(leaf.dockables.size - 1, dockable)
        } else {
            leaf.addDockable(dockable)
        }

        if (select) leaf.selectDockable(dockable)
        if (collapse) branch.setContainerCollapsed(leaf, true)
        // Only SceneUnit descriptors get this menu, which is why dockableContextMenu can cast the
        // descriptor back to SceneUnit.
        if (descriptor is SceneUnit) {
            dockable.setContextMenuFactory { DockingHelper.dockableContextMenu(descriptor, it) }
        }
        return dockable
    }

    fun buildContextMenu(sceneUnit: SceneUnit, dockable: Dockable?): ContextMenu? {
        // No menu is built when the scene unit has no model.
        val unit = sceneUnit.unitModel ?: return null
        val menu = ContextMenu()
        val rename = MenuItem("Rename", AppContext.renameIcon().graphic())
        rename.setOnAction { renameUnit(sceneUnit, unit, it) }
        val comment = MenuItem("Comment", AppContext.commentIcon().graphic())
        comment.setOnAction { showCommentDialog(sceneUnit, unit, it) }
        val close = MenuItem("Close", AppContext.closeIcon().graphic())
        // Both close actions do nothing when the menu was built without a dockable.
        close.setOnAction { closeFromMenu(dockable, it) }
        val closeOther = MenuItem("Close Other", AppContext.closeIcon().graphic())
        closeOther.setOnAction { closeOtherDockables(dockable, it) }
        menu.items.addAll(rename, comment, SeparatorMenuItem(), close, closeOther)
        return menu
    }

    private fun dockableContextMenu(descriptor: Dockable2, dockable: Dockable): ContextMenu? =
        buildContextMenu(descriptor as SceneUnit, dockable)

    fun isSelectedInContainer(dockable: Dockable): Boolean {
        // Returns false for a dockable that has no container.
        return dockable.container?.selectedDockable == dockable
    }

    private fun renameUnit(sceneUnit: SceneUnit, unit: AbstractUnit, event: ActionEvent) {
        val newName = InputDialogs.current().promptText(sceneUnit.workspace, "New ${unit.symbolicName} Name", unit.name)
        // A cancelled prompt (null) or an unchanged name skips the rename.
        if (newName != null && unit.name != newName) {
            unit.rename(newName)
        }
    }

    private fun showCommentDialog(sceneUnit: SceneUnit, unit: AbstractUnit, event: ActionEvent) {
        AnnotationDialog(sceneUnit.workspace, unit, false).showDialog()
    }

    private fun closeFromMenu(dockable: Dockable?, event: ActionEvent) {
        dockable?.let { DockingHelper.closeDockable(it) }
    }

    private fun closeOtherDockables(dockable: Dockable?, event: ActionEvent) {
        // filter returns a new list, so closing tabs does not change the list being iterated.
        dockable?.container?.dockables?.filter { it != dockable }?.forEach { DockingHelper.closeDockable(it) }
    }

    fun closeDockable(dockable: Dockable) {
        // Does nothing when the dockable is not in any container.
        dockable.container?.closeDockable(dockable)
    }
}
