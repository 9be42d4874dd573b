/*
 * Pairs a diagnostic message with the number of characters to highlight.
 */
package unnamed

data class SyntaxIssue(
    val message: String,
    val highlightLength: Int
)
