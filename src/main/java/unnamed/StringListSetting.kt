/*
 * Splits a string preference on the separator into trimmed entries, lowercased unless
 * case-sensitive, so contains ignores surrounding spaces and, by default, case. effectiveValue
 * rejoins the normalized entries, so " A, b " gives "a,b".
 */
package unnamed

class StringListSetting(header: HeaderItem?, key: String, private val separator: String = ",", private val caseSensitive: Boolean = false) : StringPreference(header, key) {
    private val values: MutableList<String> = mutableListOf()

    operator fun contains(s: String): Boolean = normalize(s) in values

    override val effectiveValue: String get() = values.joinToString(separator)

    override fun setValue(s: String?) {
        super.setValue(s)
        values.clear()
        if (!s.isNullOrEmpty()) values += s.split(separator).map { normalize(it) }
    }

    private fun normalize(s: String): String {
        val trimmed = s.trim()
        return if (caseSensitive) trimmed else trimmed.lowercase()
    }

    override fun getRawValue(): Any? = effectiveValue

    override fun setRawValue(v: Any?) {
        setValue(v as String?)
    }
}
