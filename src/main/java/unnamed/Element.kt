package unnamed

/** An item of a completion grammar's tree: a text segment, a phrase or a sentence, which can be selected. */
interface Element {
    fun isSelected(): Boolean

    fun setSelected(selected: Boolean)

    fun deselect() = setSelected(false)
}
