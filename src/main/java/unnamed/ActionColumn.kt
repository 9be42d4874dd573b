/*
 * Builds a tree-table column whose header label depends on the side and whose cells are
 * OperationCell toggles for one DiffAction, each row's value being its tree item's value cast to
 * SyncActionNode.
 */
package unnamed

import javafx.beans.property.ReadOnlyObjectWrapper
import javafx.scene.control.ContentDisplay
import javafx.scene.control.TreeTableColumn

import javafx.util.Callback

internal class ActionColumn(
    owner: DiffPanel,
    side: Side2,
    action: DiffAction,
    disabled: Boolean = false,
) : TreeTableColumn<Any?, SyncActionNode?>() {
    init {
        graphic =
            owner.rx.label(
                if (side == Side2.left) "mergeActionLabel" else "commitActionLabel",
            ).apply {
                if (side == Side2.right) {
                    contentDisplay = ContentDisplay.RIGHT
                }
            }
        maxWidth = 140.0
        minWidth = 100.0
        // The cast throws ClassCastException for any row value that is neither null nor a
        // SyncActionNode.
        cellValueFactory = Callback { ReadOnlyObjectWrapper(it.value.value as SyncActionNode?) }
        cellFactory = Callback { OperationCell(owner, side, action, disabled) }
    }
}
