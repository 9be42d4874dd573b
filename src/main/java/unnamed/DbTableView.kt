/*
 * Provides an abstract TableView over a BrowseTableNode's result. Rows are bound directly to the
 * result's row list, and columns are rebuilt whenever the result's column list changes. Filter and
 * sort changes go through the model and are followed by load, which reloads the result and every
 * child node through the ConnectorNode. When the result reports DONE, stored column settings are
 * applied again and the first row is selected if none is. An active column, set from header
 * presses and cleared on a row selection change or a rebuild, decides which column editSelected
 * and deleteSelected act on.
 */
package unnamed

import com.alravia.dbschema.config.system.Configuration
import com.alravia.dbschema.dbms.Dbms
import javafx.application.Platform
import javafx.beans.InvalidationListener
import javafx.collections.ListChangeListener
import javafx.event.ActionEvent
import javafx.event.EventHandler
import javafx.scene.control.Button
import javafx.scene.control.Label
import javafx.scene.control.SelectionMode
import javafx.scene.control.TableView
import org.apache.logging.log4j.LogManager
import kotlin.math.max
import kotlin.math.min

abstract class DbTableView(
    val context: ConnectorNode,
    val model: BrowseTableNode,
    editable: Boolean = true
) : TableView<Any?>(),
    ValueAccessor,
    ItemFilter {
    private var activeColumn: DbTableColumn? = null


    /**
     * Unlike the primary constructor, this one also starts the first load of a new node built from
     * the entity.
     */
    constructor(context: ConnectorNode, db: TableEntity2, editable: Boolean = true) : this(context, BrowseTableNode(db), editable) {
        context.load(this, model.result(), ScopeMode.table_and_children)
        context.execute()
    }

    init {
        columnResizePolicy = UNCONSTRAINED_RESIZE_POLICY
        model.result().columnList()
            .addListener(ListChangeListener { evt ->
                Animations.runLater {
                    rebuildColumns()
                }
            })
        items = model.result().rows()
        // A result read before this view was made (a browse opened again) shows its columns at once.
        if (model.result().columnCount() > 0) Animations.runLater { rebuildColumns() }
        selectionModel.selectionMode = SelectionMode.MULTIPLE
        // Cell selection lets getActiveColumn recover a column from the selected cells.
        selectionModel.isCellSelectionEnabled = true
        // Any change of the selected row drops the explicit choice, so later actions use the
        // selected cell's column.
        selectionModel.selectedItemProperty().addListener(InvalidationListener { e ->
            activeColumn = null
        })
        setupPlaceholder()
        isEditable = editable
        style = "-fx-background-insets: 0;"
        model.result().addStateListener { state: LoadState ->
            if (state == LoadState.DONE) {
                // Errors are logged here, so a failure while restoring settings or selecting does
                // not leave the state listener.
                try {
                    persistColumns(true)
                    ensureSelection()
                } catch (e: Throwable) {
                    logger.error(e)
                }
            }
            null
        }
    }

    fun getActiveColumn(): DbTableColumn? {
        if (activeColumn != null) {
            return activeColumn
        } else {
            // fall back to the column of the first selected cell
            for (position in selectionModel.selectedCells) {
                if (position.tableColumn is DbTableColumn) {
                    return position.tableColumn as DbTableColumn?
                }
            }
            return null
        }
    }

    fun setActiveColumn(column: DbTableColumn?) {
        activeColumn = column
    }

    private fun rebuildColumns() {
        placeholder = Label("No data")
        // activeColumn is reset as well, so it never points to a column that was removed.
        columns.clear()
        activeColumn = null
        // With the row number column on, data columns sit one place later in columns, while i
        // still counts result columns from 0.
        if (Configuration.showRowNumber.get()) {
            columns.add(RowNumberColumn(model.result()))
        }
        for (i in 0..<model.result().columnCount()) {
            val columnDef = model.result().columnDef(i)
            // Null definitions are skipped, so columns can hold fewer data columns than
            // columnCount.
            if (columnDef != null) {
                columnDef.setInfo(model.result().columnInfo(i))
                val column = DbTableColumn(this, columnDef)
                columns.add(column)
            }
        }
        // Subclass hook, called after every rebuild.
        reloadData()
    }

    fun persistColumns(restore: Boolean) {
        for (column in columns) {
            if (column is DbTableColumn) {
                column.persist(restore)
            }
        }
    }

    fun editSelected() {
        val column = getActiveColumn()
        if (column != null) {
            openEditor(column)
        }
    }

    private var dialog: ComboPopup? = null

    fun openEditor(column: DbTableColumn) {
        val attribute = column.columnDef.attribute()
        if (attribute != null) {
            closeEditor()
            val popup = ComboPopup(this, this, attribute, model.filterOf(attribute))
            popup.initOwner(scene.window)
            // On close, the header graphic is rebuilt so its filter or sort icon matches the new
            // state.
            popup.setOnHiding { _ ->
                Platform.runLater {
                    column.buildGraphic()
                }
            }
            // place the popup below the column header, or below the table when the header has no graphic
            val bounds = if (column.graphic == null) {
                localToScreen(this.boundsInLocal)
            } else {
                column.graphic.localToScreen(column.graphic.boundsInLocal)
            }
            // Example: a header graphic spanning screen x 100 to 180 puts the popup's x at 140 and
            // its y at the graphic's top.
            popup.x = bounds.minX + bounds.width / 2
            popup.y = bounds.minY
            popup.showDialog()
            // Only the latest popup is kept; the closeEditor call at the start of openEditor hides
            // the previous one.
            dialog = popup
        }
    }

    fun closeEditor() {
        if (dialog != null) {
            dialog!!.hide()
        }
    }

    fun deleteSelected() {
        val column = getActiveColumn()
        if (column != null) {
            val attribute = column.columnDef.attribute()
            if (attribute != null) model.removeFilter(attribute)
        }
    }

    fun ensureSelection() {
        if (selectionModel.selectedItems.isEmpty() &&
            !items.isEmpty()
        ) {
            // Reached only when nothing is selected and rows exist; the first row is then
            // selected.
            selectionModel.clearSelection()
            selectionModel.select(0)
        }
    }

    abstract fun reloadData()

    /**
     * Sets the value as the attribute's filter, invalidates the result and reloads; the value is
     * returned unchanged.
     */
    open fun renameItem(attribute: Attribute, value: String): String {
        model.setFilter(attribute, value)
        model.result().invalidate()
        load(ScopeMode.table_and_children)
        return value
    }

    override fun removeFilter(attribute: Attribute, value: String) {
        model.removeFilter(attribute)
        load(ScopeMode.table_and_children)
    }

    override fun setSort(attribute: Attribute, ascending: Boolean) {
        // Here ascending is passed to the model's setSort, followed by a reload.
        model.setSort(attribute, ascending)
        load(ScopeMode.table_and_children)
    }

    override fun indexOf(attribute: Attribute): Int {
        return model.sortOrder(attribute)
    }

    override fun clearSort(attribute: Attribute) {
        model.clearSort(attribute)
        load(ScopeMode.table_and_children)
    }

    override fun quote(text: String): String {
        // The project's database id picks the Dbms used for escaping; !! throws if the entity has
        // no schema.
        val driver: Dbms = Dbms.get(ColumnPolicy.schemaOf(model.entity())!!
            .project.dbId)
        return driver.escapeString(text)
    }

    fun shiftDown() {
        // Moves the result one step forward and reloads; shiftUp does the same with -1.
        model.result().shift(1)
        load(ScopeMode.table_and_children)
    }

    fun selectNext() {
        selectRelative(1)
    }

    fun selectPrevious() {
        selectRelative(-1)
    }

    fun shiftUp() {
        model.result().shift(-1)
        load(ScopeMode.table_and_children)
    }

    fun selectRelative(offset: Int) {
        // Clamps to 0..items.size-1. Example: with 5 rows and row 4 selected, offset 1 stays at 4;
        // with no selection (index -1), offset 1 selects row 0.
        val index = max(
            0.0,
            min(
                (selectionModel.selectedIndex + offset).toDouble(),
                (items.size - 1).toDouble()
            )
        ).toInt()
        selectionModel.clearAndSelect(index)
        scrollTo(index)
    }

    open fun onRowChanged(key: Attribute, value: String, downKeys: Boolean) {}

    fun load(scopeMode: ScopeMode) {
        // Shown only while there are no rows; rebuildColumns later replaces it with "No data".
        placeholder = Label("Loading...")
        context.load(this, model.result(), scopeMode)
        // Children are always loaded with table_and_children, whatever scope is passed for the
        // main result.
        for (child in model.children()) {
            context.load(this, child, ScopeMode.table_and_children)
        }
    }

    private fun setupPlaceholder() {
        val button = Button()
        button.graphic = Icons.loadIcon.createNode(CssStyles.placeholderStyle(), CssStyles.iconStyle())
        button.setOnAction(EventHandler { e: ActionEvent? ->
            load(ScopeMode.table_and_children)
        })
        // Until a load has run, the empty table shows this button, which starts a load.
        placeholder = button
    }

    override fun lookup(key: Attribute, value: String?): Any? {
        // Delegates to renameItem, so a lookup sets a filter and reloads; a null value throws at
        // !!.
        return renameItem(key, value!!)
    }

    companion object {
        /**
         * javaClass here is the companion, so "$Companion" is removed to name the logger after
         * DbTableView.
         */
        private val logger = LogWrapper(LogManager.getLogger(javaClass.name.replace("\$Companion", "")))
    }
}
