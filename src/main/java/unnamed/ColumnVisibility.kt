@file:JvmName("ColumnVisibility")

package unnamed

import javafx.scene.control.TableColumn

/** Where the columns of a grid are shown or hidden from their check boxes. */
object CheckColumnHelper

/** Shows or hides the column in its grid; hiding a data browser's column is a step its undo takes back. */
fun CheckColumnHelper.setColumnVisible(column: TableColumn<*, *>, visible: Boolean) {
    val table = column.tableView as? RecordTable
    if (!visible && column is DbTableColumn && table != null) table.panel.data().hide(column) else column.isVisible = visible
}
