/*
 * Holds one optional string setting that is loaded from and saved to Properties under its key. It
 * also keeps a default, a saved snapshot used to detect changes, and a lazily cached list of
 * choices. Empty strings and the "<empty>" marker are both stored as null, so a null written out
 * by save comes back as null through load.
 */
package unnamed

import java.util.Properties

open class StringPreference(
    header: HeaderItem?,
    id: String
) : Setting(header, id, String::class.java) {
    private var value: String? = null
    open var savedValue: String? = null
    var defaultValue: String? = null
        private set
    /** Supplies the values offered for this setting (e.g. a provider's models); see [cache]. */
    var valueSupplier: (() -> List<*>)? = null

    private val choices = ChoiceCache()

    fun cache(): ChoiceCache = choices

    /** The supplied values, fetched on first use and kept until invalidated. */
    inner class ChoiceCache {
        private var values: List<*>? = null

        /**
         * A missing supplier caches an empty list, which stays until invalidate is called, even if
         * a supplier is set later.
         */
        fun get(): List<*> = values ?: valueSupplier?.invoke().orEmpty().also { values = it }

        fun invalidate() {
            values = null
        }
    }

    val isValueSet: Boolean
        get() = value != null

    fun hasValue(): Boolean = value != null

    val isValueUnset: Boolean
        get() = value == null

    /**
     * A key absent from the properties leaves value and savedValue untouched.
     */
    override fun load(properties: Properties, updateSaved: Boolean) {
        properties.getProperty(key)?.let {
            setValue(if ("<empty>" == it) null else it)
            if (updateSaved) {
                savedValue = value
            }
        }
    }

    override fun save(properties: Properties, force: Boolean) {
        if (force || !isDefault()) {
            // a null value is written as the "<empty>" marker
            properties[key] = value ?: "<empty>"
        }
    }

    open val effectiveValue: String?
        get() = value ?: defaultValue

    open fun setValue(newValue: String?) {
        value = if (newValue.isNullOrEmpty() || newValue == "<empty>") null else newValue
    }

    val valueOrEmpty: String
        get() = effectiveValue ?: ""

    fun updateSavedValue(newSavedValue: String?) {
        savedValue = newSavedValue
    }

    fun withDefault(newDefault: String?): StringPreference {
        defaultValue = newDefault
        return this
    }

    /**
     * Compares with the saved snapshot, not with defaultValue, so it means the value is unchanged
     * since the last load or updateSavedValue.
     */
    override fun isDefault(): Boolean = this.savedValue == this.value

    /**
     * Shows the raw value, so an unset setting prints null even when it has a default.
     */
    override fun toString(): String = this.value.toString()

    override fun getRawValue(): Any? = effectiveValue

    override fun setRawValue(newValue: Any?) {
        setValue(newValue as String?)
    }

    companion object
}
