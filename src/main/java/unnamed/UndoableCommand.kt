package unnamed

/** A step of the data browser's grid that its undo takes back; each command runs itself with execute(context). */
abstract class UndoableCommand {
    abstract fun undo(context: EditContext): UndoableCommand
}
