/*
 * Holds an optional file and stores it under the key plus ".file". Load resolves the stored path
 * against root or AppPaths.root(), and save makes the path relative to root when one is given. An
 * empty or missing entry clears the file. pin only sets a flag and returns the same object, so it
 * can be chained.
 */
package unnamed

import java.io.File
import java.nio.file.Path
import java.nio.file.Paths
import java.util.Properties
import org.apache.logging.log4j.LogManager

open class FileSetting(header: HeaderItem?, key: String, private val root: Path?) : Setting(header, key, File::class.java) {
    /** The no-argument form of DefaultPolicy: key `defaultPolicy`, no header, the path stored as given. */
    constructor() : this(null, "defaultPolicy", null)

    var file: File? = null
    var savedFile: File? = null
    var isPinned = false
        private set

    fun hasFile(): Boolean = file != null

    fun pin(): FileSetting {
        isPinned = true
        return this
    }

    override fun load(props: Properties, update: Boolean) {
        val property = props.getProperty("${propertyKey()}.file")
        if (!property.isNullOrEmpty()) {
            try {
                val path = Paths.get(property)
                // Resolved against root when one is given, else against the base directory. An
                // absolute stored path resolves to itself.
                file = (root ?: AppPaths.root()).resolve(path).toFile()
                if (update) savedFile = file
            } catch (ex: Exception) {
                log.error(ex)
            }
        } else file = null
    }

    override fun save(props: Properties, update: Boolean) {
        if (update || !isDefault()) {
            val file = file

            if (file == null) {
                // An empty entry stands for no file, and load turns it back into null.
                props.put("${propertyKey()}.file", "")
            } else {
                // Without root the path is written as held, whether absolute or not.
                val path = root?.relativize(file.toPath()) ?: file.toPath()

                props.put("${propertyKey()}.file", path.toString())
            }
        }
    }

    override fun isDefault(): Boolean = savedFile == file

    override fun toString(): String = file?.toURI()?.toASCIIString() ?: ""

    override fun getRawValue(): Any? = file

    override fun setRawValue(v: Any?) {
        file = v as File?
    }

    companion object {
        /**
         * Strips the companion suffix so the logger carries the outer class name.
         */
        private val log = LogWrapper(LogManager.getLogger(javaClass.name.replace("\$Companion", "")))
    }
}
