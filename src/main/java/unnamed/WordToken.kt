package unnamed

/** The word at a position of one line, from [start] to [end], with the name written before its '.', if any. */
data class WordToken(val line: Int, val start: Int, val end: Int, val qualifier: String?, val word: String)
