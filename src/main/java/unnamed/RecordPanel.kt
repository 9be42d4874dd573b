/*
 * Shows one table's rows in a grid and keeps the user's edits, inserts and removals in BrowseData
 * until Save writes them through background tasks. The toolbar, keyboard shortcuts and context
 * menu all call the @ActionBinding methods, whose buttons are enabled by the "edited" and
 * "undoable" flags that messages.refresh() evaluates again. Loading is driven by the model's
 * result: its state listener clears pending changes when a load starts, updates the status label,
 * and once rows are in hooks the vertical scroll bar so reaching the bottom reads the next page.
 * join opens a child panel filtered by a foreign key.
 */
package unnamed

import com.alravia.dbschema.schema.ForeignKey
import javafx.application.Platform
import javafx.concurrent.Task
import javafx.scene.Node
import javafx.scene.control.ChoiceDialog
import javafx.scene.control.ContextMenu
import javafx.scene.control.Label
import javafx.scene.control.ScrollBar
import javafx.scene.control.TextInputDialog
import javafx.scene.control.ToolBar
import javafx.scene.input.KeyCode
import javafx.scene.input.KeyCodeCombination
import javafx.scene.input.KeyCombination
import javafx.scene.layout.BorderPane
import javafx.geometry.Orientation
import org.apache.logging.log4j.LogManager

/**
 * The data browser of one table: its rows in pages (the next one read on scrolling to the end), a
 * column header filters and sorts, edited cells and new rows are kept until saved, and the context
 * menu opens the rows that reference the selected one, deletes, and exports the rows to a file.
 */
class RecordPanel(val workspace: Workspace2, model: BrowseTableNode, private val context: ConnectorNode = ConnectorProvider(workspace)) : BorderPane(), Dockable2, EditContext {
    /**
     * Creates the buttons from action names and re-evaluates the registered flags on every
     * refresh() call.
     */
    private val messages = MessageBundle(RecordPanel::class, this)
    private val table = RecordTable(this, context, model)
    private val data = BrowseData(this)
    private val contextMenu = ContextMenu()
    private val status = Label()

    /**
     * Browses a table entity directly with a fresh model and the default connector.
     */
    constructor(workspace: Workspace2, entity: TableEntity) : this(workspace, BrowseTableNode(entity))

    init {
        // The dock id shows the alias when one is set, otherwise the table name.
        id = model.alias ?: model.entity().name
        // Save is enabled while any cell edit, new row or removed row is pending.
        messages.registerFlag("edited") { data.editedCells().isNotEmpty() || data.insertedRows().isNotEmpty() || data.removedRecords().isNotEmpty() }
        messages.registerFlag("undoable") { data.canUndo() }
        val refresh = messages.createButton("refreshWindow")
        // A click on Refresh goes to ClickRefreshHandler instead of the button's action.
        refresh.onAction = null
        refresh.onMouseClicked = ClickRefreshHandler(this) as javafx.event.EventHandler<in javafx.scene.input.MouseEvent>
        top = ToolBar(refresh, messages.createButton("saveChanges"), messages.createButton("undo"),
            messages.createButton("insertRecord"), messages.createButton("deleteRecord"), messages.createButton("chooseColumns"), status)
        top.onContextMenuRequested = ContextMenuHandler4(this) as javafx.event.EventHandler<in javafx.scene.input.ContextMenuEvent>
        center = table
        // Each row gets a mouse handler that reacts to double clicks.
        table.setRowFactory {
            SelectedTableRow(this).also { it.onMouseClicked = DoubleClickInsertHandler(it, this) as javafx.event.EventHandler<in javafx.scene.input.MouseEvent> }
                as javafx.scene.control.TableRow<Any?>
        }
        table.onContextMenuRequested = ExportContextMenuHandler(this, contextMenu) as javafx.event.EventHandler<in javafx.scene.input.ContextMenuEvent>
        table.onMousePressed = HideMenuHandler(this) as javafx.event.EventHandler<in javafx.scene.input.MouseEvent>
        // A filter sees the key before the table does. Shortcut+Z undoes only when no cell is in
        // edit, and otherwise reaches the editing cell. Shortcut+S ends any cell edit before
        // saving.
        addEventFilter(javafx.scene.input.KeyEvent.KEY_PRESSED) {
            if (table.editingCell == null && KeyCodeCombination(KeyCode.Z, KeyCombination.SHORTCUT_DOWN).match(it)) {
                undo()
                it.consume()
            } else if (KeyCodeCombination(KeyCode.S, KeyCombination.SHORTCUT_DOWN).match(it)) {
                table.edit(-1, null)
                saveChanges()
                it.consume()
            }
        }
        // A new load drops unsaved changes; the scroll bar is hooked only after a load has
        // finished.
        model.result().addStateListener { state ->
            if (state == LoadState.LOADING) data.clear()
            showStatus()
            if (state == LoadState.DONE) followScrolling()
        }
        // Keeps the row count in the status current as pages are appended.
        model.result().rows().addListener(javafx.collections.ListChangeListener { showStatus() })
        table.load(ScopeMode.table_and_children)
        messages.refresh()
    }

    fun getTableView(): RecordTable = table

    fun tableView(): RecordTable = table

    fun getTable(): RecordTable = table

    fun browser(): RecordPanel = this

    fun data(): BrowseData = data

    override fun getModel(): BrowseData = data

    override fun getPane(): RecordPanel = this

    fun getGrid(): RecordTable = table

    fun bundle(): MessageBundle = messages

    fun getRecordModel(): BrowseTableNode = table.model

    /**
     * With 200 rows read and more pages left the status reads the rows text with "200+".
     */
    private fun showStatus() {
        val result = table.model.result()
        status.text = when (result.getState()) {
            LoadState.LOADING, LoadState.QUEUED_FOR_LOAD -> messages.text("loading")
            LoadState.FAILED -> messages.text("failed")
            else -> messages.getString("rows.text", result.rows().size.toString() + if (result.isPaged()) "+" else "")
        }
        messages.refresh()
    }

    /** Scrolling to the last row reads the next page. */
    private var scrollFollowed = false

    /**
     * Adds the scroll listener once; without a skin yet, a one-shot skin listener removes itself
     * and tries again.
     */
    private fun followScrolling() {
        if (scrollFollowed) return
        // the bar comes with the table's skin: a page read before the table is shown is followed once it has one
        val bar = table.lookupAll(".scroll-bar").filterIsInstance<ScrollBar>().firstOrNull { it.orientation == Orientation.VERTICAL }
            ?: return table.skinProperty().addListener(object : javafx.beans.InvalidationListener {
                override fun invalidated(o: javafx.beans.Observable) { table.skinProperty().removeListener(this); followScrolling() }
            })
        scrollFollowed = true
        bar.valueProperty().addListener { _, _, value ->
            if (value.toDouble() >= bar.max) context.fetchNextPage(table.model.result())
        }
    }

    /** Reads the rows again; what was not saved is dropped. */
    @ActionBinding
    fun refreshWindow() = refresh()

    fun refresh() {
        // Reloads with the scope last set on the table, so a refresh keeps the scope chosen there.
        table.load(table.getScopeMode())
    }

    /**
     * Saves the edited cells (an UPDATE each) and the new rows (an INSERT each), then deletes the
     * removed rows (a DELETE each) and reads the rows again.
     */
    @ActionBinding(enabledFlag = "edited")
    fun saveChanges() {
        // Nothing is saved without a connector.
        val connector = workspace.connector ?: return
        val saves = mutableListOf<java.util.concurrent.Future<*>>()
        for (cell in data.editedCells()) {
            // The new value is read from the edited row's store by the result property at the
            // cell's column index, then written by its own task on its own session.
            val value = (table.items[cell.row()] as PropertyStore)[table.model.result().properties[cell.column()]]
            saves += MessageBundle.executorService.submit(UpdateCellsTask(listOf(cell), this, value, connector.startEnvoy("Browse Update")))
        }
        for (row in data.insertedRows()) {
            val executor = connector.startEnvoy("Browse Insert")
            // The session is closed whether the insert succeeds or fails; a failure is logged and
            // shown with the database's message.
            saves += MessageBundle.executorService.submit(object : Task<Unit>() {
                override fun call() = data.writer().insert(row, executor)
                override fun succeeded() {
                    executor.close()
                    table.refresh()
                    messages.refresh()
                }
                override fun failed() {
                    executor.close()
                    logger.error(exception) { "Error in browse insert" }
                    messages.showError(scene, "Error From the Database:\n\n" + exception.localizedMessage, exception)
                }
            })
        }
        if (data.removedRecords().isNotEmpty()) {
            // after the other writes, as the delete reads the rows again
            val delete = BrowseDeleteTask(this, connector.startEnvoy("Browse Delete"))
            // Waits on every update and insert task, ignoring their failures, then runs the delete
            // on the executor so the window stays responsive. Without removed rows the other tasks
            // are not awaited.
            MessageBundle.executorService.submit { saves.forEach { runCatching { it.get() } }; delete.run() }
        }
    }

    /** Takes back the last step not saved yet: an edit, a new row, removed rows or a hidden column. */
    @ActionBinding(enabledFlag = "undoable")
    fun undo() {
        // The grid is redrawn only when a step was taken back.
        if (data.undo()) table.refresh()
        messages.refresh()
    }

    /** Adds an empty row to fill in and save. */
    @ActionBinding
    fun insertRecord() {
        // The new row becomes the only selection and is scrolled into view.
        val row = data.newRow()
        table.selectionModel.clearSelection()
        table.selectionModel.select(row)
        table.scrollTo(row)
        messages.refresh()
    }

    /** Removes the selected rows from the grid; Save deletes them from the database. */
    @ActionBinding
    fun deleteRecord() {
        val records = data.selectedRecords()
        // Stops without asking when nothing is selected; only a Yes answer goes on.
        if (records.isEmpty() || messages.ask(scene, "confirmDelete") != javafx.scene.control.ButtonType.YES) return
        data.remove(records)
        messages.refresh()
    }

    @ActionBinding
    fun removeAllFilters() {
        table.model.removeAllFilters()
        // Rebuilds each column header's graphic after the filters are gone, then drops the cached
        // result so the reload reads the rows again.
        table.columns.filterIsInstance<DbTableColumn>().forEach { it.buildGraphic() }
        table.model.result().invalidate()
        table.load(ScopeMode.table_and_children)
    }

    /** Opens, below, the rows of a table whose foreign key references the selected row. */
    @ActionBinding
    fun join() {
        // Needs a selected row from the result.
        val row = table.selectionModel.selectedItem as? PropertyStore ?: return
        val relations = table.model.entity().importedRelations.filterIsInstance<ForeignKey>()
        // With no foreign key a message is shown, with one it is used, with several the user picks
        // one and cancelling stops.
        val fk = when (relations.size) {
            0 -> return messages.showMessage(scene, "noReferences")
            1 -> relations[0]
            else -> ChoiceDialog(relations[0], relations).apply { initOwner(scene.window); headerText = null; title = messages.text("join") }
                .showAndWait().orElse(null) ?: return
        }
        val child = BrowseTableNode(fk.entity)
        // Pairs the key's columns by index: the selected row's value of each target column becomes
        // the filter of the matching source column, e.g. customer id 7 filters the child's key
        // column by "7", and a missing value filters by "null".
        fk.sourceAttributes.forEachIndexed { i, source ->
            val target = table.model.result().properties.first { it.name == fk.targetAttributes[i].name }
            child.setFilter(source, row[target]?.toString() ?: "null")
        }
        table.model.addChild(child)
        // The child panel opens in the layout's root branch.
        DockingHelper.openDockable(workspace.getLayout().getRootBranch(), RecordPanel(workspace, child))
    }

    /** Lists the columns with a check box each that shows or hides the column. */
    @ActionBinding
    fun chooseColumns() {
        val list = javafx.scene.control.ListView<Any?>(javafx.collections.FXCollections.observableArrayList<Any?>(table.columns.toList()))
        list.setCellFactory { ColumnCheckBoxCell() as javafx.scene.control.ListCell<Any?> }
        list.prefHeight = 240.0
        // The button is found by its label, so the anchor depends on the bundle text of
        // "chooseColumns".
        val button = (top as ToolBar).items.first { it is javafx.scene.control.Button && it.text == messages.text("chooseColumns") }
        // The menu item does not hide on click, so several check boxes can be toggled in one
        // visit.
        ContextMenu(javafx.scene.control.CustomMenuItem(list, false)).show(button, javafx.geometry.Side.BOTTOM, 0.0, 0.0)
    }

    @ActionBinding
    fun setAlias() {
        // A blank answer removes the alias and the id falls back to the table name.
        TextInputDialog(table.model.alias ?: table.model.entity().name).apply { initOwner(scene.window); headerText = null; title = messages.text("setAlias") }
            .showAndWait().ifPresent { table.model.alias = it.ifBlank { null }; id = table.model.alias ?: table.model.entity().name }
    }

    /** Maximizes the window, or restores it. */
    @ActionBinding
    fun maximizeMinimize() {
        (scene.window as? javafx.stage.Stage)?.let { it.isMaximized = !it.isMaximized }
    }

    @ActionBinding
    fun saveCsvComma() = export(ExportFormat.CSV_COMMA)

    @ActionBinding
    fun saveCsvTab() = export(ExportFormat.CSV_TAB)

    @ActionBinding
    fun saveCsvPipe() = export(ExportFormat.CSV_PIPE)

    @ActionBinding
    fun saveXml() = export(ExportFormat.XML)

    @ActionBinding
    fun saveExcel2003() = export(ExportFormat.EXCEL_2003)

    @ActionBinding
    fun saveExcel2007() = export(ExportFormat.EXCEL_2007)

    /**
     * Each format action goes through TableOpenAction with this panel as the source of the rows.
     */
    private fun export(format: ExportFormat) {
        TableOpenAction(format, this, workspace, TableActionContext(this)).save()
    }

    /**
     * Docks into the center area, floats and closes, and is identified by the leaf id "Data".
     */
    override fun getSide(): DockSide = DockSide.CENTER
    override fun getContent(): Node = this
    override fun getHeader(): Node = Icons.tree().graphic()
    override fun getLeafId(): String = "Data"
    override fun isFloatable(): Boolean = true
    override fun isClosable(): Boolean = true

    companion object {
        @JvmField
        val logger = LogWrapper(LogManager.getLogger(RecordPanel::class.java))

        /** The keys of the context menu. */
        @JvmStatic
        fun getMenuNames(): Array<String> = arrayOf("refreshWindow", "join", "removeAllFilters", "separator", "insertRecord", "deleteRecord")

        /**
         * Static accessors let Java code reach the panel's private menu, bundle and grid.
         */
        @JvmStatic
        fun getContextMenu(panel: RecordPanel): ContextMenu = panel.contextMenu

        @JvmStatic
        fun getBundle(panel: RecordPanel): MessageBundle = panel.messages

        @JvmStatic
        fun getMessageBundle(panel: RecordPanel): MessageBundle = panel.messages

        @JvmStatic
        fun getContentNode(panel: RecordPanel): Node = panel.table
    }
}
