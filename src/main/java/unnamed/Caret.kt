package unnamed

/** The caret of a document: a position that stays inside the document's text when it moves. */
class Caret(private val doc: TextDocument) : EditorPosition() {
    override fun onMoved() {
        if (doc.lines.isEmpty()) return
        line = line.coerceIn(0, doc.lines.size - 1)
        character = character.coerceIn(0, doc.lines[line].text.length)
    }

    /** One character right ([forward]) or left, on to the next or previous line at a line end. */
    fun moveHorizontally(forward: Boolean) {
        if (forward && character >= doc.lineAtIndex(line).text.length && line < doc.getLastLineIndex()) setPosition(line + 1, 0)
        else if (!forward && character == 0 && line > 0) setPosition(line - 1, doc.lineAtIndex(line - 1).text.length)
        else moveBy(0, if (forward) 1 else -1)
    }
}
