/*
 * Undoable command that hides one grid field: execute marks it hidden and undo shows it again, and
 * each step refreshes the grid's columns so the change becomes visible.
 */
package unnamed

internal class FlagToggleCommand(
    private val model: GridField) : UndoableCommand() {
    fun execute(context: EditContext): UndoableCommand {
        model.setHidden(true)
        context.getPane().getGrid().refreshColumns()
        return this
    }

    public override fun undo(context: EditContext): UndoableCommand {
        model.setHidden(false)
        context.getPane().getGrid().refreshColumns()
        return this
    }
}
