@file:JvmName("ColumnVisibility")

package unnamed

import javafx.scene.control.TableColumn

/** Where the columns of a grid are shown or hidden from their check boxes. */
object CheckColumnHelper

/** Shows or hides the column in its grid. */
fun CheckColumnHelper.setColumnVisible(column: TableColumn<*, *>, visible: Boolean) {
    column.isVisible = visible
}
