package unnamed

import java.util.Properties

/**
 * One value of a settings tree, read from and written to a properties file under [propertyKey].
 */
abstract class Setting(val header: HeaderItem?, val key: String, val type: Class<*>) {
    fun propertyKey(): String = key

    /** The label and help text the settings dialog shows. */
    var name: String = key
    var description: String = ""

    /** Reads the value; with [update] the read value also becomes the saved one. */
    abstract fun load(props: Properties, update: Boolean)

    /** Writes the value; with [update] it is written even when unchanged. */
    abstract fun save(props: Properties, update: Boolean)

    /** True while the value equals the saved one. */
    abstract fun isDefault(): Boolean

    abstract fun getRawValue(): Any?

    abstract fun setRawValue(v: Any?)
}
