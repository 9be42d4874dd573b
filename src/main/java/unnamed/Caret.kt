package unnamed

/** The caret of a document: a position that stays inside the document's text when it moves. */
class Caret(private val doc: TextDocument) : EditorPosition() {
    override fun onMoved() {
        if (doc.lines.isEmpty()) return
        line = line.coerceIn(0, doc.lines.size - 1)
        character = character.coerceIn(0, doc.lines[line].text.length)
    }
}
