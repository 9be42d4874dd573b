/*
 * Holds one driver type: its configured driver definitions, an optional parent whose definitions
 * it can inherit, and the jars DriverLoader registers through addJar. Jar queries go through
 * ensureLoaded, which rescans disk via reload while the jar list is empty, and the companion keeps
 * a name-keyed registry filled from DriverTypesReader.
 */
package unnamed

import com.alravia.dbschema.schema.Connector
import java.io.File
import java.nio.file.Path
import java.util.HashMap
import java.util.concurrent.CopyOnWriteArrayList

/**
 * Represents a driver type, like MySQL. It holds the driver definitions with the driver classes to load.
 * Each [DriverType] may have multiple [DriverJar]s, like mysql-connector-8.12.jar and mysql-8.10.jar jar files.
 */
class DriverType(val name: String) {
    var parentName: String? = null
    var isEnabled: Boolean = true
    val driverDefinitions: MutableList<DriverDefinition> = mutableListOf()
    private val _driverJars: MutableList<DriverJar> = CopyOnWriteArrayList()


    fun addDriver(driver: DriverDefinition) {
        driverDefinitions += driver
    }

    fun addJar(file: Path): DriverJar {
        val driverJar = DriverJar(this.name, file.toFile())
        _driverJars.add(driverJar)
        // Reverse order of the version comparison of the jar files
        _driverJars.sortWith { o1: DriverJar, o2: DriverJar -> -1 * VersionComparator.compareVersions(o1.file, o2.file) }
        return driverJar
    }


    fun getEffectiveDrivers(): List<DriverDefinition> {
        val pName = parentName
        // Inheritance is one level deep: the parent's own definitions are returned, not its
        // inherited ones, and getOrCreate adds the parent to the registry if absent.
        if (driverDefinitions.isEmpty() && pName != null)
            return DriverTypes.getOrCreate(pName).driverDefinitions
        return this.driverDefinitions
    }

    fun getDriverClassNames(): Set<String> {
        val classNames = mutableSetOf<String>()
        for (driverEntity in getEffectiveDrivers()) {
            classNames.addAll(driverEntity.driverClasses)
        }
        return classNames
    }


    fun getJars(): List<DriverJar> {
        ensureLoaded()
        return _driverJars
    }

    fun getAllDriverEntries(): List<DriverJarClass> {
        ensureLoaded()
        val out = mutableListOf<DriverJarClass>()
        _driverJars.forEach { out.addAll(it.classes) }
        return out
    }

    fun getAvailableDriverEntries(): List<DriverJarClass> {
        ensureLoaded()
        val out = mutableListOf<DriverJarClass>()
        // Keeps only entries whose class name matches an effective definition, ignoring case and
        // database type.
        _driverJars.forEach { jar ->
            jar.classes.forEach { es ->
                findDriver(es.className, null)?.let { _ ->
                    out.add(es)
                }
            }
        }
        return out
    }

    fun findDriverEntry(connector: Connector): DriverJarClass? {
        ensureLoaded()
        var lastRes: DriverJarClass? = null
        getAllDriverEntries().forEach { entry: DriverJarClass ->
            if (entry.className.equals(connector.driverJarClassName, true)) {
                // A match in the connector's named jar, or any match when no jar name is set,
                // returns at once; otherwise the last match from another jar is returned.
                if (connector.driverJarFileName != null && connector.driverJarFileName != entry.jar.file.name) {
                    lastRes = entry
                } else {
                    return entry
                }
            }
        }
        return lastRes
    }


    fun findDriver(driverClass: String, dbType: String?): DriverDefinition? {
        getEffectiveDrivers().forEach { driverEntity: DriverDefinition ->
            driverEntity.driverClasses.forEach { className: String? ->
                if (className.equals(driverClass, true) && (dbType == null || dbType == driverEntity.dbType)) {
                    return driverEntity
                }
            }
        }
        return null
    }

    private fun ensureLoaded() {
        // While no jars are held, every call rescans disk, including when the directories contain
        // no jars.
        if (_driverJars.isEmpty()) {
            reload()
        }
    }

    fun reload() {
        unloadJars()
        DriverLoader.load(this)
    }

    fun hasJars() = _driverJars.isNotEmpty()


    /**
     * Each jar is marked disabled and unscanned before the list is cleared, so references held
     * elsewhere see that state.
     */
    private fun unloadJars() {
        _driverJars.forEach { jar ->
            jar.isEnabled = false
            jar.isScanned = false
        }
        _driverJars.clear()
    }


    fun findJar(file: File) = _driverJars.firstOrNull { it.file == file }

    fun containsDriverClass(jarClass: DriverJarClass): Boolean {
        // Unlike findDriver, this checks only this type's own definitions, not the parent's, skips
        // disabled ones and compares names case-sensitively.
        driverDefinitions.forEach { driverEntity ->
            if (driverEntity.isEnabled) {
                driverEntity.driverClasses.forEach {
                    if (it == jarClass.className) {
                        return true
                    }
                }
            }
        }
        return false
    }

    companion object {

        val driversFile: File = AppPaths.configDir().resolve("drivers.xml").toFile()

        val registry: HashMap<String, DriverType> = HashMap()

        /**
         * Filled once when the companion is initialised; a later type with the same name replaces
         * an earlier one.
         */
        init {
            DriverTypesReader.loadDrivers().forEach { driverEntity ->
                registry[driverEntity.name] = driverEntity
            }
        }
    }
}
