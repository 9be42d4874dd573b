/*
 * Holds a JavaFX color and a baseline, read from and written to the key plus ".color". Both fields
 * are lateinit, so reading either before a load or an assignment sets it throws.
 */
package unnamed

import java.util.Properties
import javafx.scene.paint.Color

class ColorSetting(header: HeaderItem, key: String) : Setting(header, key, Color::class.java) {
    lateinit var value: Color
    lateinit var defaultValue: Color

    override fun load(props: Properties, update: Boolean) {
        val property = props.getProperty("${propertyKey()}.color")
        if (!property.isNullOrBlank()) {
            // The stored text has no leading '#', so one is added before parsing.
            value = Color.web("#$property")
            if (update) defaultValue = value
        }
    }

    override fun save(props: Properties, update: Boolean) {
        if (update || !isDefault()) {
            props.put("${propertyKey()}.color", ColorUtil.toHex(value))
        }
    }

    override fun isDefault(): Boolean {
        return value == defaultValue
    }

    override fun getRawValue(): Any {
        return value
    }

    override fun setRawValue(v: Any?) {
        value = v as Color
    }
}
