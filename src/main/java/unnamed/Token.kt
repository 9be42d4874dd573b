/*
 * Leaf element of a pattern sequence holding one piece of literal text plus the elements matched
 * against it. Matching code adds matches with addElement, clears them with reset and selects them
 * all with mark, while flatten joins their string forms.
 */
package unnamed

class Token(private val parent: PatternSequence, private val text: String) : PatternElement {
    private val children: MutableList<Element> = ArrayList()

    override fun text(): String {
        return text
    }

    override fun toString(): String {
        return text()
    }

    override operator fun next(): PatternElement? {
        val tlIndex = parent!!.indexOf(this)
        // Locates itself with indexOf, so the sibling is the one after its first occurrence in the
        // parent, and null when it is last.
        return if (tlIndex < parent!!.size - 1) parent!![tlIndex + 1] as PatternElement else null
    }

    override fun addElement(element: Element) {
        children.add(element)
    }

    override fun reset() {
        children.clear()
    }

    override fun mark() {
        for (element in children!!) {
            element.setSelected(true)
        }
    }

    /**
     * Only the exact texts *, ? and ~ count as wildcards.
     */
    override val isWildcard get() = text == "*" || text == "?" || text == "~"
    fun firstChild(): Element? {
        return if (children!!.isEmpty()) null else children!![0]
    }

    /**
     * Returns a new ElementList, so changes to it leave this token's matches untouched.
     */
    fun copyChildren(): ElementList {
        val result = ElementList()
        result.addAll(children)
        return result
    }

    override fun flatten(): String {
        val b = StringBuilder()
        for (element in children!!) {
            b.append(element)
        }
        return b.toString()
    }

}
