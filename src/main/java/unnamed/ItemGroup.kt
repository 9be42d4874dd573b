/*
 * A named list of Section entries; addItem creates each Section linked back to this group.
 */
package unnamed

internal class ItemGroup(
    val name: String
) {
    val items: MutableList<Section> = arrayListOf()

    fun addItem(key: String, value: String): Section = Section(this, key, value).also {
        items.add(it);
    }

    override fun toString(): String = name;
}
