package unnamed

/** Escapes a text for a quoted string (a completion pattern's text, a JSON value of the AI dashboard). */
object TextEscaper {
    /** Backslashes are escaped first so the backslashes added by later replacements are not doubled. */
    fun escape(text: String): String = text
        .replace("\\", "\\\\")
        .replace("\"", "\\\"")
        .replace("\n", "\\n")
        .replace("\r", "\\r")
        .replace("\t", "\\t")
}
