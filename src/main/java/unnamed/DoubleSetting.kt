/*
 * Holds a double kept between min and max, with a saved baseline for isDefault, and stores it as
 * plain text under the setting's key.
 */
package unnamed

import java.util.Properties

class DoubleSetting(header: HeaderItem, key: String, private val min: Double, private val max: Double) : Setting(header, key, java.lang.Double.TYPE) {
    var savedValue = 0.0
        private set
    var value = 0.0
        set(v) {
            // Every assignment is clamped, so with bounds 0 to 1 a value of 1.5 becomes 1.0, and
            // loaded values are clamped too.
            field = v.coerceIn(min, max)
        }

    override fun load(props: Properties, update: Boolean) {
        val property = props.getProperty(propertyKey())
        if (!property.isNullOrBlank()) {
            // Non-numeric text throws NumberFormatException.
            value = property.toDouble()
            if (update) savedValue = value
        }
    }

    override fun save(props: Properties, update: Boolean) {
        if (update || !isDefault()) props.put(propertyKey(), value.toString())
    }

    override fun isDefault(): Boolean {
        return value == savedValue
    }

    override fun getRawValue(): Any? {
        return value
    }

    override fun setRawValue(v: Any?) {
        value = (v as Number).toDouble()
    }
}
