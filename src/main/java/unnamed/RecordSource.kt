package unnamed

import javafx.beans.property.ReadOnlyObjectWrapper
import javafx.scene.control.Label
import javafx.scene.control.ListView
import javafx.scene.control.SplitPane
import javafx.scene.control.TableColumn
import javafx.scene.control.TableView
import javafx.scene.layout.BorderPane
import javafx.geometry.Orientation

typealias CellEditController = RecordSource

/**
 * The result panel of the SQL editor: the rows of the last query in a grid, its summary, and the
 * messages of the statements run.
 */
class RecordSource : BorderPane() {

    private val result = QueryResult()
    @Volatile
    var ready = true

    val grid = TableView<List<Any?>>()
    val messages = ListView<String>()
    private val summary = Label()

    init {
        top = summary
        center = SplitPane(grid, messages).apply { orientation = Orientation.VERTICAL; setDividerPositions(0.75) }
    }

    fun getResult(): QueryResult = result

    fun setSummary(text: String?) {
        summary.text = text
    }

    /** Shows the columns and rows of a result in the grid. */
    fun showResult(result: QueryResult) {
        grid.columns.setAll((0 until result.columnCount).map { c ->
            TableColumn<List<Any?>, Any?>(result.columnName(c)).apply {
                setCellValueFactory { ReadOnlyObjectWrapper(it.value[c]) }
            }
        })
        grid.items = javafx.collections.FXCollections.observableArrayList(result.rows)
    }

    /** Empties the grid. */
    fun clear() {
        grid.columns.clear()
        grid.items.clear()
    }

    fun showMessage(message: String?, type: MessageType) {
        messages.items.add(message.orEmpty())
        if (type == MessageType.ERROR) summary.text = message
        messages.scrollTo(messages.items.size - 1)
    }

    fun logError(message: String?, e: Throwable?) = showMessage(message ?: e?.toString(), MessageType.ERROR)

    /** The name of this result (OwnerNameSupplier reads it on every call). */
    var name: String? = null

    /** The column name of the selected cell (ParentNameSupplier). */
    fun getCellName(): String? = grid.selectionModel.selectedCells.firstOrNull()?.tableColumn?.text
}
