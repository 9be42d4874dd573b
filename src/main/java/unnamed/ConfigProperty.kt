package unnamed

class ConfigProperty(
    private val key: String,
    private val defaultValue: String? = null
) {

    fun getValueOrThrow(): String =
        getValue() ?: throw IllegalArgumentException("Property $key has no default")

    /**
     * An absent key yields the default and writes it back (a null default writes nothing).
     */
    fun getValue(): String? =
        PreferenceStore.getString(key)
            ?: defaultValue?.also {
                PreferenceStore.setString(key, it)
            }

    /**
     * Returns the value, failing if it is not set.
     */
    fun getRequiredValue(): String =
        getValue() ?: error("property [$key] is required but not set")

    /**
     * With no value and no default this throws; only a non-numeric value gives 0.
     */
    fun getIntValue(): Int =
        try {
            getValueOrThrow().toInt()
        } catch (_: NumberFormatException) {
            0
        }

    fun setValue(value: Any?) {
        when (value) {
            null -> clear()

            else -> {
                val text = value.toString()
                // Blank text removes the key, so the next read returns the default again.
                if (text.isBlank()) clear()
                else PreferenceStore.setString(key, text)
            }
        }
    }

    fun increment() {
        val current = getIntValue()
        setValue(current + 1)
    }

    fun clear() {
        PreferenceStore.remove(key)
    }

    override fun toString(): String = key

}
