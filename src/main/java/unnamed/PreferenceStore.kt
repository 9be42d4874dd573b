package unnamed

import java.io.IOException
import java.nio.file.Files
import java.util.Properties

typealias Preferences = PreferenceStore
typealias UserPreferences = PreferenceStore

/**
 * The user's preferences: one properties file in the configuration folder, written on each change.
 */
object PreferenceStore {
    @JvmStatic
    val INSTANCE: PreferenceStore get() = this

    private val file get() = AppPaths.configDir().resolve("preferences.properties")
    private val properties: Properties by lazy {
        Properties().apply { if (Files.exists(file)) Files.newInputStream(file).use { load(it) } }
    }

    private fun store() = synchronized(properties) {
        try {
            Files.newOutputStream(file).use { properties.store(it, null) }
        } catch (e: IOException) {
            LogWrapper(org.apache.logging.log4j.LogManager.getLogger(PreferenceStore::class.java)).warn(e)
        }
    }

    @JvmStatic
    fun getString(key: String): String? = properties.getProperty(key)

    @JvmStatic
    fun getString(key: String, def: String): String = properties.getProperty(key) ?: def

    @JvmStatic
    operator fun get(key: String, def: String): String = getString(key, def)

    operator fun set(key: String, value: String) = setString(key, value)

    @JvmStatic
    fun setString(key: String, value: String) {
        properties.setProperty(key, value)
        store()
    }

    @JvmStatic
    fun putString(key: String, value: String) = setString(key, value)

    @JvmStatic
    fun put(key: String, value: Any) = setString(key, value.toString())

    @JvmStatic
    fun putInt(key: String, value: Int) = put(key, value)

    @JvmStatic
    fun putBoolean(key: String, value: Boolean) = put(key, value)

    @JvmStatic
    fun remove(key: String) {
        if (properties.remove(key) != null) store()
    }

    @JvmStatic
    @JvmOverloads
    fun getInt(key: String, def: Int = 0): Int = getString(key)?.toIntOrNull() ?: def

    @JvmStatic
    fun getDouble(key: String, def: Double): Double = getString(key)?.toDoubleOrNull() ?: def

    @JvmStatic
    fun getBoolean(key: String, def: Boolean): Boolean = getString(key)?.toBooleanStrictOrNull() ?: def

    /** True for the first [times] asks about the tip [key]; each ask is counted. */
    @JvmStatic
    fun shouldShowTip(key: String, times: Int): Boolean {
        val shown = getInt("tip.$key")
        if (shown >= times) return false
        putInt("tip.$key", shown + 1)
        return true
    }
}
