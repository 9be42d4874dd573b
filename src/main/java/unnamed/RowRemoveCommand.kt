/*
 * Undoable command that inserts a row at a fixed index on execute. Undo looks up the row id now
 * found at that index and removes it, so it depends on that slot still holding the inserted row.
 */
package unnamed

internal class RowRemoveCommand(private val index: Int) : UndoableCommand() {
    fun execute(context: EditContext): UndoableCommand {
        context.getModel().insertRow(index)
        context.getPane().getGrid().refresh()
        return this
    }

    public override fun undo(context: EditContext): UndoableCommand {
        context.getModel().removeRow(
            context.getModel().rowIdAt(
                index
            )
        )
        context.getPane().getGrid().refresh()
        return this
    }
}
