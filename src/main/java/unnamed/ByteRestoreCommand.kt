/*
 * Undoable command that deletes a set of grid rows while keeping what it needs to put them back.
 * The constructor records each row's display position and its saved bytes before anything is
 * removed. Execute removes the rows from the model, and undo reinserts each one at its recorded
 * position; both then redraw the grid.
 */
package unnamed

/**
 * Removes rows and puts their saved data back on undo.
 */
internal class ByteRestoreCommand(fieldList: ResultRows, rows: List<Number>) : UndoableCommand() {
    private val savedBytes: MutableMap<Int, ByteArray>
    private val positions: IntArray

    init {
        this.positions = IntArray(rows.size)
        // A LinkedHashMap keeps insertion order, so when undo walks the keys its i-th key lines up
        // with positions[i] filled in the loop below.
        this.savedBytes = LinkedHashMap()
        var i = 0
        for (row in rows) {
            positions[i++] = fieldList.positionOf(row!!.toInt())
            savedBytes[row.toInt()] = fieldList.getRows()[row.toInt()]
        }
    }

    fun execute(context: EditContext): UndoableCommand {
        for (row in savedBytes.keys) {
            context.getModel().removeRow(row!!)
        }
        context.getPane().getGrid().refresh()
        return this
    }

    public override fun undo(context: EditContext): UndoableCommand {
        var i = 0
        for (row in savedBytes.keys) {
            context.getModel()
                .restoreRow(positions[i++], row!!, savedBytes[row])
        }
        context.getPane().getGrid().refresh()
        return this
    }
}
