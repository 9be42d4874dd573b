package unnamed

/**
 * The editable table of a data browser: an edited cell's value goes to the browser's unsaved edits.
 */
class RecordTable(val panel: RecordPanel, context: ConnectorNode, model: BrowseTableNode) : DbTableView(context, model, true) {
    private var scopeMode = ScopeMode.table_and_children

    /** What a refresh loads: the table alone, or with the tables opened from it. */
    fun setScopeMode(mode: ScopeMode) {
        scopeMode = mode
    }

    fun getScopeMode(): ScopeMode = scopeMode

    override fun reloadData() {
        for (column in columns.filterIsInstance<DbTableColumn>()) {
            // the first page sizes the columns; longer values of later pages still show
            column.minWidth = 60.0
            column.setOnEditCommit { e ->
                (e.rowValue as? PropertyStore)?.let { panel.data().edit(it, column.columnDef, e.newValue) }
                refresh()
                panel.bundle().refresh()
            }
        }
    }

    /** A row matches when each keyword is in one of its values, in any case. */
    override fun matches(keywords: List<*>, item: Any?): Boolean =
        keywords.all { k -> (item as? List<*>)?.any { it?.toString()?.contains(k.toString(), true) == true } == true }

    /** Selects and shows the cell of the row (an item of the grid) in the field's column. */
    fun focusCell(row: Any?, field: GridField) {
        val index = items.indexOfFirst { it === row }
        val column = field as? DbTableColumn ?: return
        if (index < 0) return
        selectionModel.clearAndSelect(index, column)
        focusModel.focus(index, column)
        scrollTo(index)
    }

    /** Draws the columns again after one was shown or hidden. */
    fun refreshColumns() = refresh()

    fun hideMenu() = closeEditor()

    /** Ends the edit of a cell, when one is in edit. */
    fun stopEditing() = edit(-1, null)
}
