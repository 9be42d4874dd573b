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

    private val result: QueryResult = RecordPager(this)
    @Volatile
    var ready = true

    /** The session the rows are read on (the SQL editor's), and the editor whose statement gave them. */
    var connection: QueryExecutor? = null
    lateinit var view: QueryEditor
    /** The statement the rows come from, run again after an update. */
    var statement: String? = null
    val bundle = MessageBundle(RecordSource::class, this)
    private val updates = RecordUpdater(this)

    fun target(): String? = statement

    /** Writes edited cells of the grid and saves its rows to a file. */
    fun updateHandler(): RecordUpdater = updates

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
                if (::view.isInitialized) editCells(this, c)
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

    fun addMessage(message: String?, type: MessageType) = showMessage(message, type)

    fun logError(message: String?, e: Throwable?) = showMessage(message ?: e?.toString(), MessageType.ERROR)

    /** The name of this result (OwnerNameSupplier reads it on every call). */
    var name: String? = null

    /** The column name of the selected cell (ParentNameSupplier). */
    fun getCellName(): String? = grid.selectionModel.selectedCells.firstOrNull()?.tableColumn?.text
    /** In the SQL editor's panel a cell edits in a text field (empty for NULL); the update asks first. */
    private fun editCells(column: TableColumn<List<Any?>, Any?>, c: Int) {
        grid.isEditable = true
        column.cellFactory = javafx.scene.control.cell.TextFieldTableCell.forTableColumn(object : javafx.util.StringConverter<Any?>() {
            override fun toString(value: Any?): String = value?.toString() ?: ""
            override fun fromString(text: String?): Any? = text?.takeIf { it.isNotEmpty() }
        })
        column.setOnEditCommit { event ->
            try {
                if (!CellUpdateHandler(this).confirmUpdate(listOf(CellEdit(event.tablePosition.row, c)), event.newValue)) grid.refresh()
            } catch (e: Exception) {
                grid.refresh()
                bundle.showError(scene, connection?.connector?.getPlainMessageAndAdvice(e) ?: e.localizedMessage, e)
            }
        }
        if (grid.contextMenu == null) grid.contextMenu = javafx.scene.control.ContextMenu(javafx.scene.control.Menu("Save to File", null,
            *ExportFormat.values().map { format -> javafx.scene.control.MenuItem(format.name).apply { isMnemonicParsing = false; setOnAction { BackgroundTask2(this@RecordSource, format).save() } } }.toTypedArray()))
    }

    companion object {
        /** Reads the next page of the panel's result, when it has more rows, and shows the rows. */
        @JvmStatic
        fun fetchNextPage(owner: RecordSource) {
            val result = owner.getResult()
            if (!result.isPaged()) return
            result.loadNextPage()
        }
    }
}
