/*
 * Keeps a boolean and its baseline in step with Properties: load with update makes the value it
 * reads the baseline, and save writes only when update is set or the value differs from that
 * baseline.
 */
package unnamed

import java.util.Properties

class BooleanSetting(header: HeaderItem, key: String) : Setting(header, key, java.lang.Boolean.TYPE) {
    var value = false
    var defaultValue = false
        private set
    var modified = false

    override fun load(props: Properties, update: Boolean) {
        val property = props.getProperty(propertyKey())
        if (!property.isNullOrBlank()) {
            // Only "true" in any case gives true, so "yes" or "1" load as false.
            val parsed = property.toBoolean()
            value = parsed
            if (update) defaultValue = parsed
        }
    }

    override fun save(props: Properties, update: Boolean) {
        if (update || !isDefault()) {
            props.put(propertyKey(), value.toString())
        }
    }

    override fun isDefault(): Boolean {
        return value == defaultValue
    }

    fun get(): Boolean = value

    fun toggle() {
        value = !value
    }

    override fun getRawValue(): Any {
        return value
    }

    override fun setRawValue(v: Any?) {
        value = v as Boolean
    }
}
