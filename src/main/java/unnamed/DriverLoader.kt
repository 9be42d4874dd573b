/*
 * Finds JDBC driver classes in jar files on disk and records them on a DriverType.
 * loadFromDirectory builds one URLClassLoader over a directory's jars, registers each jar with the
 * type, and tries the type's configured class names in every jar before falling back to scanning
 * all class names. loadDriverClass loads one class, retrying with shorter names, and keeps a new
 * instance of each Driver it finds on its DriverJar.
 */
package unnamed

import java.net.MalformedURLException
import java.net.URL
import java.net.URLClassLoader
import java.nio.file.Files
import java.nio.file.Path
import java.sql.Driver
import kotlin.io.path.listDirectoryEntries
import kotlin.io.path.name
import org.apache.logging.log4j.LogManager

object DriverLoader {

    private val LOG = LogWrapper(LogManager.getLogger(this::class.java.getName().replace("\$Companion", "")))


    /**
     * Loads the driver jars of [DriverType].
     * The jars are loaded first from the directory of the driver type, and if none was found, from the default drivers directory.
     * The directories contain JDBC driver jar files, and may contain additional jar libraries.
     */
    fun load(driverType: DriverType) {
        NetworkSettings.applyNetworkSettings()
        loadFromDirectory(driverType, AppPaths.driverDir(driverType.name))
        // The shared drivers directory is only used when the type-specific directory yielded no
        // jars, for instance because it does not exist.
        if (!driverType.hasJars()) {
            loadFromDirectory(driverType, AppPaths.driversDir().resolve(driverType.name + "/"))
        }
    }


    private fun loadFromDirectory(driverType: DriverType, dir: Path) {
        // A missing directory registers no jars and raises no error.
        if (!Files.exists(dir)) return
        val urls: MutableList<URL> = ArrayList()
        val files: List<Path> = dir.listDirectoryEntries()
        for (file: Path in files) {
            try {
                val fileName: String = file.name.lowercase()
                if (fileName.endsWith(".jar")) {
                    urls.add(file.toUri().toURL())
                }
            } catch (ex: MalformedURLException) {
                LOG.d(ex) { messageCannotGetUrl(file) }
            }
        }

        // One loader serves every jar of the directory, so a driver jar can reach classes in
        // library jars beside it; its parent is the thread's context class loader.
        val classLoader: URLClassLoader =
            URLClassLoader(urls.toTypedArray(), Thread.currentThread().getContextClassLoader())

        // On success the loader stays open, since the driver instances kept on the jars were
        // created through it.
        try {
            val jarFiles: MutableList<DriverJar> = ArrayList()
            for (file: Path in files) {
                // Names starting with a dot are not registered as driver jars.
                if (!file.name.startsWith(".")) {
                    val fileName: String = file.name.lowercase()
                    if (fileName.endsWith(".jar")) {
                        val jarFile: DriverJar = driverType.addJar(file)
                        jarFiles.add(jarFile)
                    }
                }
            }
            // Use whichever jar files contains the driver entity name
            var loadedFirstChoice: Boolean = false
            for (jarFile: DriverJar in jarFiles) {
                try {
                    // The non-short-circuit or keeps trying every jar after one succeeds; a jar
                    // that throws is marked scanned and logged, and the rest continue.
                    loadedFirstChoice = loadedFirstChoice or loadMatchingDriver(driverType, jarFile, classLoader)
                } catch (ex: Exception) {
                    jarFile.isScanned = true
                    LOG.d(ex) { messageLoadError(jarFile) }
                }
            }
            // Use all drivers if they are not in the normal place
            if (!loadedFirstChoice) {
                for (jarFile: DriverJar in jarFiles) {
                    try {
                        loadJarDrivers(jarFile, classLoader)
                    } catch (ex: Exception) {
                        jarFile.isScanned = true
                        LOG.d(ex) { messageLoadErrorDriver(jarFile) }
                    }
                }
            }
        } catch (ex: Exception) {
            // The class loader is closed only when loading fails
            classLoader.close()
        }
    }

    private fun loadMatchingDriver(
        driverType: DriverType,
        driverJar: DriverJar,
        classLoader: URLClassLoader
    ): Boolean {
        var loadedFirstChosen: Boolean = false
        // Null names are dropped; a configured class counts only if its exact name is listed in
        // this jar.
        val driverClassNames: List<String> = driverJar.listClassNames().filterNotNull()
        for (className: String in driverType.getDriverClassNames()) {
            if (driverClassNames.contains(className)) {
                if (loadDriverClass(driverJar, className, classLoader)) {
                    loadedFirstChosen = true
                }
            }
        }
        return loadedFirstChosen
    }

    private fun loadJarDrivers(driverJar: DriverJar, classLoader: URLClassLoader) {
        var driverLoaded: Boolean = false
        val classNames: List<String> = driverJar.listClassNames().filterNotNull()
        for (className: String in classNames) {
            // First pass: only classes whose name contains "driver" in any case.
            if (className.lowercase().contains("driver")) {
                if (loadDriverClass(driverJar, className, classLoader)) {
                    driverLoaded = true
                }
            }
        }
        /* Just in case there is no driver class which contains "driver" in the name*/
        if (!driverLoaded) {
            // Second pass tries every remaining class, so a Driver with another name is still
            // found.
            for (className: String in classNames) {
                if (!className.lowercase().contains("driver")) {
                    loadDriverClass(driverJar, className, classLoader)
                }
            }
        }
    }

    private fun loadDriverClass(driverJar: DriverJar, driverEntity: String, classLoader: URLClassLoader): Boolean {
        var foundPackageName: String? = driverEntity
        var c: Class<*>? = null

        // A failed name loses its first dot-separated segment: "a.b.Drv" is tried, then "b.Drv",
        // then "Drv"; with no dot left the name becomes null and the loop stops.
        while (c == null && foundPackageName != null && !foundPackageName.isEmpty()) {
            try {
                // Throwable is caught so linkage errors from missing dependencies are treated like
                // a missing class.
                c = classLoader.loadClass(foundPackageName)
            } catch (ence: Throwable) {
                // The class cannot be loaded under this name
            }
            if (c == null) {
                // Retry without the first part of the name
                val index: Int = foundPackageName.indexOf('.')
                foundPackageName = if (index > -1) foundPackageName.substring(index + 1) else null
            }
        }
        if (c != null) {
            // Only java.sql.Driver subtypes count; the stored name is the one that loaded,
            // possibly a shortened one, and a failing no-arg constructor is logged and yields
            // false.
            if (Driver::class.java.isAssignableFrom(c)) {
                try {
                    // Instantiate the driver but don't register it here.
                    val instance: Driver = c.getDeclaredConstructor().newInstance() as Driver
                    driverJar.addDriverClass(foundPackageName!!, instance.getMinorVersion(), instance.getMajorVersion(), instance)
                    return true
                } catch (t: Throwable) {
                    LOG.d(t) { messageCannotInstantiate(foundPackageName) }
                }
            }
        }
        return false
    }

    private fun messageCannotGetUrl(file: Path): String {
        return "Cannot get URL from [" + file + "]"
    }

    private fun messageLoadError(driverJar: DriverJar): String {
        return "Error loading driver " + driverJar.file + " "
    }

    private fun messageLoadErrorDriver(driverJar: DriverJar): String {
        return "Error loading driver " + driverJar.fileName
    }

    private fun messageCannotInstantiate(foundPackageName: String?): String {
        return "DRIVER LOADER: cannot instantiate [" + foundPackageName + "]."
    }
}
