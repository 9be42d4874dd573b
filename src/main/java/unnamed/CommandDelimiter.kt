/*
 * Decides whether input still needs more lines for a terminator, and removes one trailing
 * terminator character before matching.
 */
package unnamed

@Suppress("unused")
enum class CommandDelimiter(private val terminator: String) {
    slash("/"),
    none(""),
    semicolon(";");

    fun needsContinuation(input: String) = when (terminator) {
        ";" -> !input.trim().endsWith(";")
        "/" -> !input.trim().endsWith("\n/")
        else -> false
    }

    // Drops one trailing '/' or ';', whatever this delimiter is
    fun stripTerminator(input: String) = when {
        input.endsWith("/") || input.endsWith(";") -> input.substring(0, input.length - 1)
        else -> input
    }
}
