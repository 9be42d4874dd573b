package unnamed

import javafx.scene.control.TableCell
import javafx.scene.control.TableColumn

/** The first column of the data browser: the number of each row in the table, counting the rows skipped. */
class RowNumberColumn(private val result: BrowseResult) : TableColumn<Any?, Any?>("#") {
    init {
        isSortable = false
        isEditable = false
        prefWidth = 48.0
        setCellFactory {
            object : TableCell<Any?, Any?>() {
                override fun updateIndex(i: Int) {
                    super.updateIndex(i)
                    text = if (i < 0 || i >= (tableView?.items?.size ?: 0)) null else (result.offset + i + 1).toString()
                }
            }
        }
    }
}
