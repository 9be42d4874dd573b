package unnamed

/** A sentence: the value given to a pattern token, shown as the value. */
class SentenceValue(private val name: String, private val value: String) : Element {
    private var selected = false

    override fun isSelected(): Boolean = selected

    override fun setSelected(selected: Boolean) {
        this.selected = selected
    }

    override fun toString(): String = value
}
