package unnamed

/**
 * flags is a bit set with bits 1, 2 and 4, each read and written through hasFlag and withFlag.
 */
class StatementText(var text: String, private var flags: Short = 0) {

    fun setFlagOne(on: Boolean) {
        flags = withFlag(1, on)
    }

    fun setFlagTwo(on: Boolean) {
        flags = withFlag(2, on)
    }

    fun setFlagFour(on: Boolean) {
        flags = withFlag(4, on)
    }

    fun isFlagOne(): Boolean = hasFlag(1)

    fun isFlagTwo(): Boolean = hasFlag(2)

    fun isFlagFour(): Boolean = hasFlag(4)

    override fun toString(): String {
        return text
    }

    /**
     * An index at or past the end appends. A negative index makes substring throw.
     */
    fun insertText(index: Int, s: String) {
        if (index < text.length) {
            text = text.substring(0, index) + s + text.substring(index)
        } else
            text = text + s
    }

    fun deleteRange(start: Int, length: Int) {
        // Invalid ranges are ignored. A length that runs past the end is cut to the text length.
        if (start < 0 || length < 0 || start > text.length) return
        val end = (start + length).coerceAtMost(text.length)
        text = text.removeRange(start, end)
    }

    fun textBefore(index: Int): String {
        return text.substring(0, index.coerceIn(0, text.length))
    }

    fun textAfter(index: Int): String {
        return  text.substring(index.coerceIn(0, text.length))
    }

    /**
     * Returns the position (exclusive) of the next word boundary from [from].
     * Mirrors [previousWordStart]: handles leading whitespace, letters+digits, and punctuation.
     */
    fun nextWordEnd(from: Int): Int {
        val len = text.length
        // Returns a position within 0..length, e.g. "  foo(" from 0 gives 5, and "(x" from 0 gives
        // 1.
        if (from >= len) return len

        var i = from

        // Skip leading whitespace
        while (i < len && text[i].isWhitespace()) i++
        if (i >= len) return len

        val c = text[i]
        when {
            // Word or number: consume alphanumeric run
            c.isLetterOrDigit() -> {
                while (i < len && text[i].isLetterOrDigit()) i++
            }
            // Punctuation/symbol char: consume one
            else -> {
                i++
            }
        }

        return i
    }

    /**
     * Returns the start position of the previous word boundary from [pos].
     * If [pos] is mid-word or on a symbol, go to the start of *this* word/symbol.
     * Otherwise (whitespace gap), skip whitespace then go to the start of the word before it.
     */
    fun previousWordStart(pos: Int): Int {
        if (pos <= 0) return 0

        // Clamps a pos beyond the text to its last character. For "ab  cd", pos 4 skips the spaces
        // back to "b" and returns 0.
        var i = (pos - 1).coerceAtMost(text.length - 1)

        // A symbol is a word of its own
        val c = text[i]
        if (!c.isLetterOrDigit() && !c.isWhitespace()) {
            return i
        }

        // On whitespace: skip backwards over it
        while (i > 0 && text[i].isWhitespace()) i--

        // Move back to the start of the preceding letter/digit run
        while (i > 0 && text[i - 1].isLetterOrDigit()) i--

        return i
    }

    private fun hasFlag(bit: Int): Boolean =
        (flags.toInt() and bit) != 0

    /**
     * Sets or clears one bit and keeps the rest, e.g. flags 5 with bit 4 cleared gives 1.
     */
    private fun withFlag(bit: Int, on: Boolean): Short =
        if (on) {
            (flags.toInt() or bit).toShort()
        } else {
            (flags.toInt() and bit.inv()).toShort()
        }

    /** Returns true if this statement is a batch terminator (/, GO, $$;) */
    fun isBatchTerminator(): Boolean {
        val t = text.trim()
        if (t.isEmpty()) return false
        val upper = t.uppercase()
        // Only "$$;" is matched as a suffix, so "END $$;" also counts as a terminator.
        return upper == "GO" || upper == "/" || upper.endsWith("$\$;")
    }

    /** Returns true if the text before any `--` comment ends with a semicolon. */
    fun endsWithSemicolon(): Boolean {
        val t = text.trim()
        if (t.isEmpty()) return false
        // Cuts at the first "--" wherever it appears, even inside a quoted string.
        val endsWithSemicolon = t.substringBefore("--").trimEnd().endsWith(";")
        return endsWithSemicolon
    }

    /** Returns true if this statement looks like the start of a new SQL statement. */
    fun startsWithKeyword(): Boolean {
        val t = text.trim()
        // Prefix match, so "SETTINGS" also matches "SET".
        return KEYWORDS.any { t.uppercase().startsWith(it) }
    }

    /** Returns true if the statement is empty or whitespace-only. */
    fun isBlank(): Boolean = text.trim().isEmpty()

    /** Returns true if the statement is a comment (--, rem, # or a block comment). */
    fun isComment(): Boolean {
        val t = text.trim()
        // Unlike classify, the "rem" test here is case-sensitive, and "//" is not treated as a
        // comment.
        return t.startsWith("--")
                || t.startsWith("rem")
                || t.startsWith("#")
                || isBlockComment()
    }

    /** Returns true if the statement is a block comment (/* ... */). */
    fun isBlockComment(): Boolean {
        val t = text.trim()
        // Bit 1 marks the statement as a block comment even when it has no delimiters.
        return t.startsWith("/*") || t.endsWith("*/") || hasFlag(1)
    }

    companion object {
        private val KEYWORDS = listOf(
            "CREATE", "SELECT", "UPDATE", "DELETE", "INSERT", "ALTER", "DROP", "TRUNCATE", "SET"
        )
    }
}
