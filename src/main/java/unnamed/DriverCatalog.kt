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
        return listDriverDirectories()
            .mapNotNull { dbId ->
                val backupDescriptor = loadDescriptor(DriverPaths.driverDir(dbId), dbId) ?: return@mapNotNull null
                val activeDescriptor = loadDescriptor(DriverPaths.activeDir(dbId), dbId)
                val installedDescriptor = loadDescriptor(DriverPaths.backupDir(dbId), dbId)
                val serverDescriptor = DriverRegistry.findDescriptor(dbId)
                val localVersion = DriverVersion.parse(backupDescriptor.version())
                val localVersionAfterRestart = activeDescriptor?.let {
                    DriverVersion.parse(it.version()) ?: localVersion
                } ?: localVersion
                val backupVersion = installedDescriptor?.let { DriverVersion.parse(it.version()) }
                val serverVersion = serverDescriptor?.let { DriverVersion.parse(it.version()) }
                val ignoredVersion = Dbms.forId(dbId).driverVersionToIgnore.value()
                    ?.let { DriverVersion.parse(it) }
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

    private fun listDriverDirectories(): List<String> {
        val backupRoot = DriverPaths.driversBackupRoot()
        if (backupRoot.notExists()) {
            return emptyList()
        }

        val knownDriverIds = Dbms.ids().toSet()
        return backupRoot.listDirectoryEntries()
            .filter { it.isDirectory() }
            .map { it.name }
            .filter { it in knownDriverIds }
    }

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

    @OptIn(ExperimentalPathApi::class)
    fun updateDriver(driverVersions: DriverVersions) {
        val serverDriver = DriverRegistry.findDescriptor(driverVersions.dbId)
            ?: run {
                log.d { "Could not find server descriptor for [${driverVersions.dbId}]; ignoring update." }
                return
            }
        val driverDir = DriverPaths.activeDir(driverVersions.dbId)

        val downloadedArchive = Files.createTempFile("dbsd-", ".zip")
        val extractedDir = Files.createTempDirectory("dbsd-")
        try {
            DriverRegistry.downloadDriver(driverVersions.dbId, downloadedArchive)
            ZipExtractor.extract(downloadedArchive, extractedDir)
            driverDir.deleteRecursively()
            Files.createDirectories(driverDir)
            extractedDir.copyToRecursively(
                target = driverDir,
                overwrite = true,
                followLinks = false,
            )
        } finally {
            Files.deleteIfExists(downloadedArchive)
            extractedDir.deleteRecursively()
        }
        val descriptorPath = driverDir.resolve("driver-descriptor.json")
        descriptorPath.writeText(DriverDescriptorParser.serialize(serverDriver))
        DriverDirCleaner.markComplete(driverDir)
    }

    @OptIn(ExperimentalPathApi::class)
    fun restoreBackup(driverVersions: DriverVersions) {
        val activeDir = DriverPaths.activeDir(driverVersions.dbId)
        activeDir.deleteRecursively()
        Files.createDirectories(activeDir)
        DriverPaths.backupDir(driverVersions.dbId)
            .copyToRecursively(
                target = activeDir,
                overwrite = true,
                followLinks = false,
            )
        DriverDirCleaner.markComplete(activeDir)
    }
}
