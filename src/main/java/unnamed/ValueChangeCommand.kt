/*
 * Undoable command that sets one cell, identified by row position and field. Execute reads the
 * current value before overwriting it, and undo writes that value back and moves focus to the
 * cell.
 */
package unnamed

internal class ValueChangeCommand(
    private val position: Int,
    private val table: GridField,
    private val newValue: Any?) : UndoableCommand() {
    private var oldValue: Any? = null

    fun execute(context: EditContext): UndoableCommand {
        // Undo depends on this capture, so execute has to run first; otherwise undo writes null.
        oldValue = context.getModel().getValue(
            table,
            position
        )
        context.getModel().setValue(
            position,
            table,
            newValue
        )
        return this
    }

    public override fun undo(context: EditContext): UndoableCommand {
        context.getModel().setValue(
            position,
            table,
            oldValue
        )
        context.getPane().getGrid().focusCell(
            context.getModel().getRow(position),
            table
        )
        return this
    }
}
