package unnamed

import java.nio.file.Files
import java.nio.file.Path
import java.nio.file.Paths

typealias DriverPaths = AppPaths

/**
 * Where the program keeps its files. The root is the system property `app.home`, by default
 * `.alravia` in the user's home; each folder is made on first use.
 */
object AppPaths {
    @JvmStatic
    val instance: AppPaths get() = this

    private fun dir(path: Path): Path = path.also { Files.createDirectories(it) }

    @JvmStatic
    fun root(): Path = dir(Paths.get(System.getProperty("app.home") ?: Paths.get(System.getProperty("user.home"), ".alravia").toString()))

    @JvmStatic
    fun configDir(): Path = dir(root().resolve("config"))

    @JvmStatic
    fun dataDir(): Path = dir(root().resolve("data"))

    @JvmStatic
    fun dataDirectory(): Path = dataDir()

    /** The JDBC driver jars that come with the program, one folder a driver type: the system property `app.drivers`, by default `drivers` under the root. */
    @JvmStatic
    fun driversDir(): Path = dir(System.getProperty("app.drivers")?.let { Paths.get(it) } ?: root().resolve("drivers"))

    @JvmStatic
    /** The downloaded driver jars of a driver type. */
    fun driverDir(name: String): Path = dataDir().resolve("drivers").resolve(name)

    /** The folder of the downloaded drivers, one folder a driver type. */
    @JvmStatic
    fun installedDriversRoot(): Path = dataDir().resolve("drivers")

    /** Driver updates that DriverDirCleaner moves into place at the next start. */
    @JvmStatic
    fun stagedDriversRoot(): Path = dataDir().resolve("drivers-update")

    @JvmStatic
    fun stagedDir(name: String): Path = stagedDriversRoot().resolve(name)


    /** The driver type's folder as it was before its last update. */
    @JvmStatic
    fun backupDir(name: String): Path = dataDir().resolve("drivers-backup").resolve(name)

    @JvmStatic
    fun tempDirectory(): Path = dir(Paths.get(System.getProperty("java.io.tmpdir"), "alravia"))

    @JvmStatic
    fun sampleModelsPath(): Path = root().resolve("samples")

    /** The workspace of the Groovy completion service. */
    @JvmStatic
    fun completionWorkspaceDir(): Path = dir(root().resolve("completion"))

    @JvmStatic
    fun hostOs(): String = System.getProperty("os.name").lowercase().let {
        when {
            it.contains("win") -> "windows"
            it.contains("mac") -> "mac"
            else -> "linux"
        }
    }
}
