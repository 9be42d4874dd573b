package unnamed

/** A range of a document between an anchor and a head; start and end are the two in text order. */
class EditRequest(private val doc: TextDocument) {
    val anchor = EditorPosition()
    val head = EditorPosition()

    val start: EditorPosition get() = if (anchor.isAfter(head)) head else anchor
    val end: EditorPosition get() = if (anchor.isAfter(head)) anchor else head

    /** The end that moves as the range is dragged or extended. */
    val target: EditorPosition get() = head

    fun isActive(): Boolean = anchor.line != head.line || anchor.character != head.character

    /** Locates the statement around [position], as the position a model name is looked up at. */
    fun setAnchor(position: EditorPosition) { cursor = position }

    /** True when the word at the cursor follows a '.', as in `alias.column`. */
    fun isQualified(): Boolean {
        val text = doc.lineAtIndex(cursor.line).text
        var i = cursor.character.coerceIn(0, text.length)
        while (i > 0 && (text[i - 1].isLetterOrDigit() || text[i - 1] == '_' || text[i - 1] == '$')) i--
        return i > 0 && text[i - 1] == '.'
    }

    /** The line the statement starts on. */
    fun getLine(): Int = start.line

    /** The statement's text from the start of its first line, where its aliases are declared. */
    fun getQualifier(): String = doc.getTextBetween(EditorPosition(start.line, 0), end)

    /** True when the range is set and [position] lies in it, its ends included. */
    fun covers(position: EditorPosition): Boolean = isActive() && position.isAtOrAfter(start) && end.isAtOrAfter(position)

    fun reset() {
        anchor.setPosition(0, 0)
        head.setPosition(0, 0)
    }

    /** The position the range was located around; setting it locates the statement there. */
    var cursor: EditorPosition = EditorPosition()
        set(value) {
            field = value
            locate(value)
        }

    /** The text of the statement located around the cursor. */
    val prefix: String get() = statementText()

    /**
     * Spans the range over the statement holding [position]: statements end at a semicolon outside
     * quotes and comments, or at an empty line.
     */
    fun locate(position: EditorPosition) {
        val text = doc.getText()
        val at = doc.charsBetween(EditorPosition(0, 0), position).coerceIn(0, text.length)
        var from = 0
        var i = 0
        var quote: Char? = null
        while (i < text.length) {
            val c = text[i]
            var boundary = -1
            when {
                quote != null -> if (c == quote) quote = null
                c == '\'' || c == '"' -> quote = c
                text.startsWith("--", i) -> i = text.indexOf('\n', i).let { if (it < 0) text.length else it } - 1
                text.startsWith("/*", i) -> i = text.indexOf("*/", i + 2).let { if (it < 0) text.length else it + 1 }
                c == ';' -> boundary = i + 1
                c == '\n' && i + 1 < text.length && text.substring(i + 1, text.indexOf('\n', i + 1).let { if (it < 0) text.length else it }).isBlank() -> boundary = i + 1
            }
            if (boundary >= 0) {
                if (at < boundary || (c == ';' && at == boundary)) {
                    set(from, boundary, text)
                    return
                }
                from = boundary
            }
            i++
        }
        set(from, text.length, text)
    }

    private fun set(from: Int, to: Int, text: String) {
        var start = from
        while (start < to && text[start].isWhitespace()) start++
        anchor.setPosition(lineOf(text, start), start - (text.lastIndexOf('\n', start - 1) + 1))
        head.setPosition(lineOf(text, to), to - (text.lastIndexOf('\n', to - 1) + 1))
    }

    private fun lineOf(text: String, offset: Int): Int = text.substring(0, offset).count { it == '\n' }

    fun hasStatement(): Boolean = statementText().isNotBlank()

    fun statementText(): String = doc.getTextBetween(start, end)

    fun statementStart(): EditorPosition = start
}
