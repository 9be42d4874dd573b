/*
 * Holds a named node of an ItemGroup with a mutable path, depth, optional label and ordered
 * SectionEntry children.
 */
package unnamed

internal class Section(val owner: ItemGroup, val name: String, path: String) {
    var path: String = path
    var depth = 0
    var label: String? = null
    val children: MutableList<SectionEntry> = ArrayList<SectionEntry>()

    fun addEntry(
        type: String?,
        name: String,
        index: Int,
        path: String?,
        label: String?
    ) {
        // Entries keep insertion order and receive this section as their first argument.
        children.add(SectionEntry(this, type, name, index, path, label))
    }

    override fun toString(): String {
        return name
    }
}
