/*
 * A text element with a token kind, an optional prefix shown before it, and a selection flag that
 * the Element interface reads and clears.
 */
package unnamed

class TextSegment(
    private val text: String,
    private var start: Int,
    private var end: Int,
    private var kind: TokenType,
    private var prefix:String?
) : Element{

    private var selected = false

    public fun getText() : String {
        return text
    }

    public fun getKind() : TokenType {
        return kind
    }

    override fun isSelected(): Boolean {
        return selected
    }

    override fun setSelected(selected: Boolean) {
        this.selected = selected
    }

    override fun toString(): String {
        // The prefix is prepended as is, so a null prefix prints as the word "null" before the
        // text.
        return prefix + text
    }

    override fun deselect() {
        setSelected(false)
    }
}
