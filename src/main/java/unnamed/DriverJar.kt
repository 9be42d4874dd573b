/*
 * Represents one driver jar on disk, with the Driver classes registered for it and flags for
 * whether it was scanned and enabled. listClassNames opens the jar as a zip and turns each .class
 * entry path into a dotted class name. hasDriverClass asks a ParamContext whether any registered
 * class name matches it.
 */
package unnamed

import java.io.File
import java.sql.Driver
import java.util.zip.ZipEntry
import java.util.zip.ZipFile

class DriverJar internal constructor(val name: String, val file: File) {
    val classes: MutableList<DriverJarClass> = ArrayList()
    var isScanned: Boolean = false
    var isEnabled: Boolean = false

    val fileName: String
        get() = file.getName()

    fun addDriverClass(
        className: String, minorVersion: Int, majorVersion: Int,
        driver: Driver
    ) {
        // Each registered class keeps a back-reference to this jar.
        classes.add(DriverJarClass(className, this, minorVersion, majorVersion, driver))
    }

    fun hasDriverClass(paramContext: ParamContext): Boolean {
        return classes.any { klass: DriverJarClass -> paramContext.matchesDriverClass(klass.className) }
    }

    fun listClassNames(): MutableList<String?> {
        val result = ArrayList<String?>()
        val zipFile = ZipFile(this.file)
        val entries = zipFile.entries()
        while (entries.hasMoreElements()) {
            val entry = entries.nextElement()
            // Directory entries are skipped, and toClassName drops other non-class entries by
            // returning null.
            if (entry.isDirectory()) continue

            val className = toClassName(entry)
            if (className != null) {
                result.add(className)
            }
        }

        zipFile.close()
        return result
    }

    private fun isClassFile(ze: ZipEntry): Boolean {
        return ze.name.endsWith(".class")
    }

    private fun toClassName(ze: ZipEntry): String? {
        if (!isClassFile(ze)) return null

        // Both slash styles become dots, then the suffix goes; for example, org/h2/Driver.class
        // becomes org.h2.Driver.
        return ze.name
            .replace('/', '.')
            .replace('\\', '.')
            .removeSuffix(".class")
    }

    override fun toString(): String {
        return file.getName()
    }
}
