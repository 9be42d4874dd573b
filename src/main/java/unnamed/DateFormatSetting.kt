/*
 * Keeps a date pattern together with a SimpleDateFormat built from it, so format renders dates
 * with the current pattern. The pattern setter rebuilds the formatter on every assignment,
 * including those from load and setRawValue.
 */
package unnamed

import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale
import java.util.Properties

class DateFormatSetting(header: HeaderItem, key: String) : Setting(header, key, String::class.java) {
    var savedPattern: String? = null
        private set
    private var formatter = SimpleDateFormat()
    var pattern: String? = null
        set(value) {
            field = value
            // A null pattern falls back to the platform's default SimpleDateFormat pattern.
            formatter = if (value == null) SimpleDateFormat() else SimpleDateFormat(value, Locale.getDefault())
        }

    override fun load(props: Properties, update: Boolean) {
        val property = props.getProperty("${propertyKey()}.pattern")
        if (!property.isNullOrBlank()) {
            pattern = property
            if (update) savedPattern = pattern
        }
    }

    override fun save(props: Properties, update: Boolean) {
        // With no pattern nothing is written, even when update is set.
        val value = pattern ?: return

        if (update || !isDefault()) props.put("${propertyKey()}.pattern", value)
    }

    fun format(d: Date?): String = if (d != null) formatter.format(d) else ""

    override fun isDefault(): Boolean = savedPattern == pattern

    override fun getRawValue(): Any? = pattern

    override fun setRawValue(v: Any?) {
        pattern = v as String?
    }
}
