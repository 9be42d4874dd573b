package unnamed

/** A phrase: the elements a pattern token collected, itself an element of the tree. */
class ElementList : ArrayList<Element>(), Element {
    private var selected = false

    override fun isSelected(): Boolean = selected

    override fun setSelected(selected: Boolean) {
        this.selected = selected
    }
}
