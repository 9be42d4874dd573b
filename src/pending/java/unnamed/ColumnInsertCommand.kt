/*
 * Undoable command that shows a field and adds a new grid column for it at the given position.
 * Undo marks the field hidden again and refreshes the columns.
 */
package unnamed

/**
 * This class is used to insert a column into the Grid.
 */
internal class ColumnInsertCommand(private val position: Int, private val table: GridField) : UndoableCommand() {
    fun execute(context: EditContext): UndoableCommand {
        table.setHidden(false)
        // The columns list takes an insertion index, so position must lie between zero and the
        // current column count.
        context.getPane().getGrid().getColumns()
            .add(position, GridFieldColumn(context, table))
        context.getPane().getGrid().refreshColumns()
        return this
    }

    override fun undo(context: EditContext): UndoableCommand {
        table.setHidden(true)
        context.getPane().getGrid().refreshColumns()
        return this
    }
}
