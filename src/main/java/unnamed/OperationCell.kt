/*
 * Renders one side's action toggle inside a tree-table cell: each update resets the cell, then for
 * a non-empty AbstractDiff row shows a reused ToggleButton labelled by the diff and selected when
 * the row's action equals this column's action. Clicks go to OperationClickHandler, which reads
 * the side through the companion accessor.
 */
package unnamed

import com.alravia.dbschema.dbms.sync.engine.diffs.AbstractDiff

import javafx.geometry.Pos
import javafx.scene.control.ToggleButton
import javafx.scene.control.TreeTableCell

internal class OperationCell(
    private val owner: DiffPanel,
    private val side: Side2,
    private val action: DiffAction,
    disabled: Boolean,
) : TreeTableCell<Any?, SyncActionNode?>() {
    /**
     * One button per cell instance, reused across rows as JavaFX recycles the cell; a prefWidth of
     * Integer.MAX_VALUE asks for as much width as the cell allows.
     */
    private val operationButton =
        ToggleButton().apply {
            id = "operation-button"
            prefWidth = Integer.MAX_VALUE.toDouble()
            isDisable = disabled
            onMouseClicked = OperationClickHandler(owner, this@OperationCell)
        }

    init {
        alignment = Pos.CENTER
    }

    override fun updateItem(item: SyncActionNode?, empty: Boolean) {
        super.updateItem(item, empty)
        text = null
        graphic = null
        // Clearing styleClass and style on every update keeps a recycled cell from carrying the
        // previous row's look.
        styleClass.clear()
        style = null

        when {
            empty || item == null -> Unit
            else -> {
                style =
                    if (side == Side2.right) {
                        "-fx-border-width: 0 0 0 1px; -fx-border-color: #4b6678;"
                    } else {
                        "-fx-border-width: 0 1px 0 0; -fx-border-color: #4b6678;"
                    }
                operationButton.isSelected = item.action == action
                if (item is AbstractDiff) {
                    operationButton.text = item.getOperationString(side)
                    graphic = operationButton
                } else {
                    operationButton.text = null
                }
            }
        }
    }

    companion object {
        internal fun getSide(cell: OperationCell): Side2 = cell.side
    }
}
