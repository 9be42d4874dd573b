package unnamed

import java.io.FileWriter
import java.io.File

/** Singleton registry for all known JDBC drivers per database driver type.
 */
object DriverTypes {

    val driversFile: File get() = DriverType.driversFile



    /**
     * Get or create a driver type for the given name. If the driver type does not exist, it is created and added to the registry.
     */
    @JvmStatic
    fun getOrCreate(name: String): DriverType {
        // Any name looked up is added to the registry, and saveAll later writes it to the file
        // too.
        return DriverType.registry.getOrPut(name) { DriverType(name) }
    }

    /** Resolve the parent name of a driver type, or the name itself if it has no parent.
     */
    fun resolveParentName(name: String) = getOrCreate(name).parentName ?: name

    /** Save all driver types to file.
     */
    @JvmStatic
    fun saveAll() {
        // Overwrites drivers.xml with every registered type, including empty ones created by
        // lookups.
        FileWriter(driversFile).use { writer ->
            DriverXmlWriter.writeDrivers(DriverType.registry.values, writer)
        }
    }

    /** * Returns all registered driver type names. Call getOrCreate(name) to get the DriverType.
     */
    fun getNames(): Set<String> {
        // Returns the registry's live key set, so it changes as types are added or reset.
        return DriverType.registry.keys
    }

    /**
     * Reset the registry.
     */
    @JvmStatic
    fun reset() {
        DriverType.registry.clear()
        DriverTypesReader.loadDrivers().forEach { DriverType.registry[it.name] = it }
    }

    /**
     * Find the driver class for a given driver type name and database type.
     */
    @JvmStatic
    fun findDriverClass(driverTypeName: String, dbType: String): String? {
        // Searches only this type's own definitions, not a parent's. A definition must also carry
        // the same driver type name.
        return DriverTypes.getOrCreate(driverTypeName).driverDefinitions
            .firstOrNull { it.driverTypeName == driverTypeName && it.matchesDbType(dbType) && it.driverClass != null }
            ?.driverClass
    }


    /**
     * Check if a driver class exists for a given driver type name and database type.
     */
    @JvmStatic
    fun hasDriverClass(driverTypeName: String, dbType: String): Boolean {
        return findDriverClass(driverTypeName, dbType) != null
    }

}
