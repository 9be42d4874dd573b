/*
 * Selects one of a fixed list of values by index, with labels for display, and stores the index
 * rather than the value under the key plus ".index". The saved index is the baseline that
 * isDefault compares against, and only a load with update sets it.
 */
package unnamed

import java.util.Properties

class ChoiceSetting(header: HeaderItem, key: String, type: Class<*>, private val values: List<Any>, val labels: List<String>) : Setting(header, key, type) {
    private var savedIndex = 0
    var index = 0
        private set

    fun setIndex(index: Int) {
        // Clamps into range, so with three values 7 becomes 2 and -1 becomes 0.
        this.index = index.coerceIn(0, values.size - 1)
    }

    /**
     * Reads labels by the same index as values, so labels must have at least as many entries.
     */
    val selectedLabel: String
        get() = labels[index]

    override fun getRawValue(): Any {
        return values[index]
    }

    override fun setRawValue(v: Any?) {
        for (i in values.indices) {
            // Compares by equality, so an equal but distinct object matches. With no match
            // the index is unchanged.
            if (values[i] == v) {
                index = i
            }
        }
    }

    override fun load(props: Properties, update: Boolean) {
        val property = props.getProperty("${propertyKey()}.index")
        if (!property.isNullOrBlank()) {
            // Clamped into range like setIndex. Non-numeric text throws NumberFormatException.
            index = property.trim { it <= ' ' }.toInt().coerceIn(0, maxOf(values.size - 1, 0))
            if (update) savedIndex = index
        }
    }

    override fun save(props: Properties, update: Boolean) {
        if (update || !isDefault()) {
            props.put("${propertyKey()}.index", index.toString())
        }
    }

    override fun isDefault(): Boolean {
        return savedIndex == index
    }
}
