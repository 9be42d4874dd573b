package unnamed

/**
 * Cuts a script line by line: a statement ends with a line ending in a semicolon, before a batch
 * terminator line (`/`, `GO`, `$$;`) or at an empty line.
 */
object LineSplitter {

    fun split(text: String?): List<String> {
        val statements = mutableListOf<String>()
        if (text == null) return statements
        val sb = StringBuilder()
        fun flush() {
            val st = sb.toString().trim().removeSuffix(";").trim()
            if (st.isNotEmpty()) statements.add(st)
            sb.setLength(0)
        }
        for (row in text.lines()) {
            val line = StatementText(row)
            when {
                line.isBatchTerminator() && row.trim().length <= 3 -> flush()
                line.isBlank() -> flush()
                else -> {
                    sb.append(row).append('\n')
                    if (line.endsWithSemicolon()) flush()
                }
            }
        }
        flush()
        return statements
    }
}
