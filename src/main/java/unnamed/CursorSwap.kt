/*
 * Moves the caret to a fixed line and character as an undoable edit. apply saves the previous
 * caret first so that undo can restore it.
 */
package unnamed

class CursorSwap(
    val line: Int,
    val character: Int,
) : EditAction() {
    var savedLine = 0
        private set
    var savedCharacter = 0
        private set

    override fun apply(doc: TextDocument): EditAction {
        savedLine = doc.getCursorPos().line
        savedCharacter = doc.getCursorPos().character
        doc.setCaret(line, character)
        return this
    }

    /**
     * If undo runs before apply, the caret goes to 0:0, the initial saved values.
     */
    override fun undo(doc: TextDocument): EditAction {
        doc.setCaret(savedLine, savedCharacter)
        return this
    }
}
