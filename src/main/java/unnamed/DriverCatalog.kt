/*
 * Reports, for each installed JDBC driver, its installed, staged, backup and server versions, and
 * stages driver changes for the next restart. listDrivers reads descriptors from each driver's
 * installed, staged and backup directories and asks DriverRegistry for the server descriptor.
 * updateDriver fills the staged directory from a downloaded archive, and restoreBackup fills it
 * from the backup directory. Both replace whatever was staged before, and both end with
 * DriverDirCleaner.markComplete.
 */
package unnamed

import com.alravia.common.jdbc_driver_descriptor.model.DriverDescriptor
import com.alravia.common.jdbc_driver_descriptor.model.DriverSource
import com.alravia.dbschema.dbms.Dbms
import java.nio.file.Files
import java.nio.file.Path
import java.time.LocalDateTime
import kotlin.io.path.ExperimentalPathApi
import kotlin.io.path.copyToRecursively
import kotlin.io.path.deleteRecursively
import kotlin.io.path.exists
import kotlin.io.path.isDirectory
import kotlin.io.path.listDirectoryEntries
import kotlin.io.path.name
import kotlin.io.path.notExists
import kotlin.io.path.readText
import kotlin.io.path.writeText
import org.apache.logging.log4j.LogManager

object DriverCatalog {

    private val log = LogWrapper(LogManager.getLogger(DriverCatalog::class.java.name.replace("\$Companion", "")))


    @JvmStatic
    fun listDrivers(): List<DriverVersions> {
        // Drivers for which loadDescriptor returns null are left out. The staged version becomes
        // localVersionAfterRestart and falls back to the installed version when nothing is staged,
        // so with nothing staged the two versions are equal.
        return listDriverDirectories()
            .mapNotNull { dbId ->
                val installedDescriptor = loadDescriptor(DriverPaths.driverDir(dbId), dbId) ?: return@mapNotNull null
                val stagedDescriptor = loadDescriptor(DriverPaths.stagedDir(dbId), dbId)
                val backupDescriptor = loadDescriptor(DriverPaths.backupDir(dbId), dbId)
                // The first lookup may fetch the server list over HTTP; see
                // DriverRegistry.findDescriptor.
                val serverDescriptor = DriverRegistry.findDescriptor(dbId)
                val localVersion = DriverVersion.parse(installedDescriptor.version())
                val localVersionAfterRestart = stagedDescriptor?.let {
                    DriverVersion.parse(it.version()) ?: localVersion
                } ?: localVersion
                val backupVersion = backupDescriptor?.let { DriverVersion.parse(it.version()) }
                val serverVersion = serverDescriptor?.let { DriverVersion.parse(it.version()) }
                val ignoredVersion = Dbms.forId(dbId).driverVersionToIgnore.value()
                    ?.let { DriverVersion.parse(it) }
                // This compares nullable values, so it is also true when there is neither an
                // ignored nor a server version. shouldUpdate still stays false then, because
                // hasNewerServerVersion needs a server version.
                val ignoreUpdates = ignoredVersion == serverVersion
                DriverVersions(
                    dbId,
                    localVersion,
                    localVersionAfterRestart,
                    serverVersion,
                    backupVersion,
                    ignoreUpdates,
                )
            }
            .sortedWith(DriverVersionComparator())
    }

    /**
     * Returns an empty list when the installed root is missing. Otherwise it keeps only
     * subdirectory names that are known Dbms ids, in listing order; listDrivers sorts them
     * afterwards.
     */
    private fun listDriverDirectories(): List<String> {
        val installedRoot = DriverPaths.installedDriversRoot()
        if (installedRoot.notExists()) {
            return emptyList()
        }

        val knownDriverIds = Dbms.ids().toSet()
        return installedRoot.listDirectoryEntries()
            .filter { it.isDirectory() }
            .map { it.name }
            .filter { it in knownDriverIds }
    }

    /**
     * Returns null only when the directory is missing. An existing directory without
     * driver-descriptor.json still yields a descriptor, built by fallbackDescriptor.
     */
    private fun loadDescriptor(
        driverDir: Path,
        fallbackDriverId: String,
    ): DriverDescriptor? {
        if (driverDir.notExists()) {
            return null
        }

        val descriptorPath = driverDir.resolve("driver-descriptor.json")
        return if (descriptorPath.exists()) {
            readDescriptor(descriptorPath)
        } else {
            fallbackDescriptor(fallbackDriverId)
        }
    }

    private fun readDescriptor(descriptorPath: Path): DriverDescriptor {
        return DriverDescriptorParser.parse(descriptorPath.readText())
    }

    /**
     * Built from fixed values with the given id and DriverSource.MANUAL, so drivers placed by hand
     * without a descriptor file still appear in listDrivers.
     */
    private fun fallbackDescriptor(driverId: String): DriverDescriptor {
        val minimumDate = LocalDateTime.of(2000, 1, 1, 0, 0)
        return DriverDescriptor(
            "1",
            driverId,
            minimumDate,
            "0",
            DriverSource.MANUAL,
        )
    }

    /**
     * When the server has no descriptor for the driver, this only logs and returns.
     */
    @OptIn(ExperimentalPathApi::class)
    fun updateDriver(driverVersions: DriverVersions) {
        val serverDriver = DriverRegistry.findDescriptor(driverVersions.dbId)
            ?: run {
                log.d { "Could not find server descriptor for [${driverVersions.dbId}]; ignoring update." }
                return
            }
        val stagedDir = DriverPaths.stagedDir(driverVersions.dbId)

        val downloadedArchive = Files.createTempFile("dbsd-", ".zip")
        val extractedDir = Files.createTempDirectory("dbsd-")
        // The download and extraction finish before the staged directory is deleted, so a failed
        // download or extraction leaves the earlier staged contents in place. The finally block
        // removes both temp paths whether or not these steps succeed.
        try {
            DriverRegistry.downloadDriver(driverVersions.dbId, downloadedArchive)
            ZipExtractor.extract(downloadedArchive, extractedDir)
            stagedDir.deleteRecursively()
            Files.createDirectories(stagedDir)
            extractedDir.copyToRecursively(
                target = stagedDir,
                overwrite = true,
                followLinks = false,
            )
        } finally {
            Files.deleteIfExists(downloadedArchive)
            extractedDir.deleteRecursively()
        }
        val descriptorPath = stagedDir.resolve("driver-descriptor.json")
        // Written after the copy, so the server descriptor replaces any driver-descriptor.json
        // that came in the archive.
        descriptorPath.writeText(DriverDescriptorParser.serialize(serverDriver))
        // Reached only when every earlier step succeeded; an exception skips it.
        DriverDirCleaner.markComplete(stagedDir)
    }

    @OptIn(ExperimentalPathApi::class)
    fun restoreBackup(driverVersions: DriverVersions) {
        // Afterwards the staged directory holds the backup's contents, so the next listDrivers
        // reports the backup's descriptor version as localVersionAfterRestart.
        val stagedDir = DriverPaths.stagedDir(driverVersions.dbId)
        stagedDir.deleteRecursively()
        Files.createDirectories(stagedDir)
        DriverPaths.backupDir(driverVersions.dbId)
            .copyToRecursively(
                target = stagedDir,
                overwrite = true,
                followLinks = false,
            )
        DriverDirCleaner.markComplete(stagedDir)
    }
}
