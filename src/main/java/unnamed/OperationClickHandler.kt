/*
 * Toggles a merge or commit action when an operation button is clicked. A Shift or Ctrl click with
 * an anchor set applies the toggle to every AbstractDiff row between the anchor row and the
 * clicked row; a plain click toggles only the clicked row's subtree. Either way the clicked row
 * becomes the new anchor, and the table, selection and rx are refreshed.
 */
package unnamed

import com.alravia.dbschema.dbms.sync.engine.diffs.AbstractDiff

import javafx.event.EventHandler
import javafx.scene.input.MouseEvent

internal class OperationClickHandler(
    private val owner: DiffPanel,
    private val cell: OperationCell,
) : EventHandler<MouseEvent> {
    fun toggleAction(mouseEvent: MouseEvent) {
        when {
            // Shift/Ctrl click applies the toggle to every row between the anchor and this row
            (mouseEvent.isShiftDown || mouseEvent.isControlDown) && owner.anchorIndex > -1 -> {
                // The range is inclusive in both directions; e.g. anchor 7 and a click on row 3
                // visit rows 3 to 7.
                val fromIndex = minOf(cell.tableRow.index, owner.anchorIndex)
                val toIndex = maxOf(cell.tableRow.index, owner.anchorIndex)
                // Every row in the range gets the toggle decided by the clicked row's action, so
                // rows already matching also switch; e.g. a clicked row on toLeft sets all rows to
                // noAction.
                val clickedAction = cell.item?.action
                var index = fromIndex
                while (index <= toIndex) {
                    // getTreeItem returns null for indexes past the visible rows; those,
                    // non-DiffTreeItem rows and non-diff rows are skipped.
                    val bn = owner.treeTable.getTreeItem(index) as? DiffTreeItem
                    if (bn != null && bn.value is AbstractDiff) {
                        if (OperationCell.getSide(cell) == Side2.left) {
                            bn.setActionRecursive(
                                if (clickedAction ==
                                    DiffAction.toLeft
                                ) {
                                    DiffAction.noAction
                                } else {
                                    DiffAction.toLeft
                                },
                            )
                        } else {
                            bn.setActionRecursive(
                                if (clickedAction ==
                                    DiffAction.toRight
                                ) {
                                    DiffAction.noAction
                                } else {
                                    DiffAction.toRight
                                },
                            )
                        }
                        owner.treeTable.selectionModel.select(index)
                    }
                    if (index == toIndex) {
                        break
                    }
                    index++
                }
            }

            cell.tableRow != null && cell.tableRow.treeItem is DiffTreeItem -> {
                val bn = cell.tableRow.treeItem as DiffTreeItem
                if (OperationCell.getSide(cell) == Side2.left) {
                    bn.setActionRecursive(
                        if (cell.item!!.action ==
                            DiffAction.toLeft
                        ) {
                            DiffAction.noAction
                        } else {
                            DiffAction.toLeft
                        },
                    )
                } else {
                    bn.setActionRecursive(
                        if (cell.item!!.action ==
                            DiffAction.toRight
                        ) {
                            DiffAction.noAction
                        } else {
                            DiffAction.toRight
                        },
                    )
                }
                owner.updateSelection(cell.item)
            }
        }
        // Set after either branch, so the next Shift or Ctrl click measures its range from this
        // row.
        owner.anchorIndex = cell.tableRow.index
        owner.treeTable.refresh()
        owner.treeTable.selectionModel.select(cell.tableRow.index)
        owner.rx.refresh()
    }

    override fun handle(event: MouseEvent) {
        toggleAction(event)
    }
}
