package unnamed

/**
 * Follows the skin's drawing through the tokens of the document: [scanFrom] starts at the first
 * drawn line, [advance] steps one character, and [currentToken] is the token under that character.
 */
class SearchState {
    private var tokenizer: Tokenizer? = null
    private var text = ""
    private var tokens: List<Token2> = emptyList()
    private var position = 0
    private var index = 0

    fun setTokenizer(tokenizer: Tokenizer?) {
        this.tokenizer = tokenizer
        text = ""
        tokens = emptyList()
    }

    fun isActive(): Boolean = tokenizer != null

    /** Tokenizes the document when its text changed, and moves to the start of [firstLine]. */
    fun scanFrom(model: TextDocument, firstLine: Int) {
        val current = model.getText()
        if (current != text || tokens.isEmpty()) {
            text = current
            tokens = tokenizer?.tokenize(current) ?: emptyList()
        }
        position = 0
        for (r in 0 until firstLine.coerceAtMost(model.lines.size)) position += model.lines[r].text.length + 1
        index = 0
        skipPassed()
    }

    private fun skipPassed() {
        while (index < tokens.size && tokens[index].end <= position) index++
    }

    fun advance() {
        position++
        skipPassed()
    }

    fun currentToken(): Token2? = tokens.getOrNull(index)?.takeIf { it.start <= position }

    /** The offset of the current character in the document text. */
    fun anchorColumn(): Int = position

    /** The text of the line holding the current character. */
    fun replacementText(): String {
        val from = text.lastIndexOf('\n', position - 1) + 1
        val to = text.indexOf('\n', position).let { if (it < 0) text.length else it }
        return text.substring(from.coerceAtMost(to), to)
    }

    /** The word of letters, digits and underscores under [pos], or null when the caret is on none. */
    fun wordAt(model: TextDocument, pos: EditorPosition): String? {
        val line = model.lineAt(pos).text
        val isWord = { c: Char -> c.isLetterOrDigit() || c == '_' }
        var start = pos.character.coerceIn(0, line.length)
        var end = start
        while (start > 0 && isWord(line[start - 1])) start--
        while (end < line.length && isWord(line[end])) end++
        return if (end - start > 1) line.substring(start, end) else null
    }
}
