package unnamed

import com.alravia.dbschema.schema.DataType
import javafx.scene.control.TableColumn
import javafx.scene.control.TableView
import javafx.util.Callback

/** The data types of a DBMS in a table, with their preferred flag in a check box column. */
class ColumnListView : TableView<DataType>() {
    init {
        columns.add(TableColumn<DataType, DataType>().apply {
            setCellValueFactory { javafx.beans.property.ReadOnlyObjectWrapper(it.value) }
            @Suppress("UNCHECKED_CAST")
            cellFactory = Callback { PreferredCheckBoxCell(this@ColumnListView) as javafx.scene.control.TableCell<DataType, DataType> }
        })
    }

    companion object {
        @JvmStatic
        fun refresh(view: ColumnListView) = view.refresh()
    }
}
