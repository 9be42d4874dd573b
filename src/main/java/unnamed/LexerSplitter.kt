/*
 * Splits SQL text into statements by scanning it one character at a time, copying quoted text,
 * comments and dollar-quoted bodies whole so a semicolon inside them does not cut. A semicolon
 * ends the current statement and is itself dropped, and so does a short batch-terminator line. The
 * dbId only turns on '#' line comments, for mysql and mariadb.
 */
package unnamed

/**
 * Cuts a script at the semicolons that stand outside quotes, comments and dollar-quoted bodies, and at
 * batch-terminator lines (`/`, `GO`). Statements keep their comments; empty statements are dropped.
 */
class LexerSplitter(private val dbId: String?) {

    fun split(text: String?): List<String> {
        val statements = mutableListOf<String>()
        if (text == null) return statements
        val sb = StringBuilder()
        fun flush() {
            val st = sb.toString().trim()
            if (st.isNotEmpty()) statements.add(st)
            sb.setLength(0)
        }
        var i = 0
        var lineStart = true
        while (i < text.length) {
            val c = text[i]
            val n = if (i + 1 < text.length) text[i + 1] else '\u0000'
            if (lineStart) {
                val end = text.indexOf('\n', i).let { if (it < 0) text.length else it }
                // Only lines of at most two characters once trimmed, such as "GO" or "/", end a
                // statement here; i jumps to the line's newline, which then sets lineStart for the
                // next line.
                if (StatementText(text.substring(i, end)).isBatchTerminator() && text.substring(i, end).trim().length <= 2) {
                    flush()
                    i = end
                    continue
                }
            }
            lineStart = c == '\n'
            val close = when {
                c == '-' && n == '-' -> "\n"
                c == '#' && dbId != null && dbId.lowercase() in setOf("mysql", "mariadb") -> "\n"
                c == '/' && n == '*' -> "*/"
                c == '\'' || c == '"' || c == '`' -> c.toString()
                // Matches a dollar tag such as $$ or $body$ at i; with no match close is null and
                // the '$' is copied as an ordinary character.
                c == '$' -> Regex("\\$[A-Za-z_]*\\$").matchAt(text, i)?.value
                else -> null
            }
            if (c == ';' ) {
                flush()
                i++
                continue
            }
            if (close == null) {
                sb.append(c)
                i++
                continue
            }
            // Skips to the end of the quoted text or comment; a doubled quote stays inside.
            var j = i + if (close == "*/" || c == '-') 2 else close.length
            while (j < text.length) {
                if (text.startsWith(close, j)) {
                    // Example: in 'it''s' the doubled quote is stepped over, so the literal ends
                    // only at its last quote.
                    if (close.length == 1 && close != "\n" && j + 1 < text.length && text[j + 1] == close[0]) { j += 2; continue }
                    // A line comment stops before its newline, so the next pass reads that '\n'
                    // and sets lineStart.
                    j += if (close == "\n") 0 else close.length
                    break
                }
                j++
            }
            if (j > text.length) j = text.length
            sb.append(text, i, j.coerceAtMost(text.length))
            i = j.coerceAtLeast(i + 1)
        }
        flush()
        return statements
    }
}
