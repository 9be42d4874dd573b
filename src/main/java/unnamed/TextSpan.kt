/*
 * Holds an integer span with optional text and an optional parent span.
 */
package unnamed

class TextSpan(
    val start: Int,
    val end: Int,
    text:String?
) {

    var text: String? = text
        private set

    var parent: TextSpan? = null

    fun appendText(c: String) {
        // Only a string equal to the whole current text is skipped. Any other string goes on a new
        // line.
        if(text == null) text = c
        else if (text!=c) text += """
    
    $c
    """.trimIndent()
    }

    fun contains(position: EditorPosition): Boolean {
        // The start is exclusive and the end inclusive: for start 3 and end 6, characters 4 to 6
        // match.
        return (start + 1) <= position.character && position.character <= end
    }

}
