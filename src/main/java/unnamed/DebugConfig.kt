package unnamed

import java.nio.file.Files
import java.nio.file.Path
import java.util.Properties

/**
 * The root of a settings tree, kept in one properties file ([attachFile]).
 */
open class DebugConfig(owner: Class<*>, name: String, private val debug: Boolean) : HeaderItem(null, name) {
    private val properties: Properties = LoggingProperties(this, name)
    private var file: Path? = null

    fun attachFile(path: Path) {
        file = path
        reload()
    }

    /** Reads the file again into every setting. */
    fun reload() {
        properties.clear()
        file?.takeIf { Files.exists(it) }?.let { path -> Files.newInputStream(path).use { properties.load(it) } }
        load(properties, true)
    }

    /** Writes every setting to the file; the written values become the saved ones. */
    fun save() {
        save(properties, true)
        file?.let { path ->
            Files.createDirectories(path.parent)
            Files.newOutputStream(path).use { properties.store(it, key) }
        }
        load(properties, true)
    }

    fun stringSetting(key: String, defaultValue: String? = null): StringPreference = add(StringPreference(this, key).withDefault(defaultValue))

    fun doubleSetting(key: String, min: Double, max: Double): DoubleSetting = add(DoubleSetting(this, key, min, max))

    private fun <T : Setting> add(setting: T): T = setting.also {
        children += it
        it.load(properties, true)
    }

    companion object {
        /** With debugging on, a key missing from the file is reported when it is read. */
        @JvmStatic
        fun isEnabled(config: DebugConfig): Boolean = config.debug
    }
}
