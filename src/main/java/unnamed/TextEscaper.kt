package unnamed

/** Escapes a text for a quoted string. */
object TextEscaper {
    /** Backslashes first, so the backslashes added after them are not doubled. */
    fun escape(text: String): String = text
        .replace("\\", "\\\\")
        .replace("\"", "\\\"")
        .replace("\n", "\\n")
        .replace("\r", "\\r")
        .replace("\t", "\\t")
}
