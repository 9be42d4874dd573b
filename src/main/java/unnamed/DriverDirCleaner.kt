/*
 * Finalizes staged driver downloads; a directory counts as complete only when it holds the marker
 * file that markComplete writes. removeIncompleteDirs sweeps the staging root: each complete entry
 * moves into the driver location, and each other entry is deleted. requireDownloaded does the same
 * check and move for one named driver, and throws if the marker is missing. moveIntoPlace first
 * shifts any current driver directory into a backup path, renaming an earlier backup by timestamp,
 * then moves the staged copy in and deletes its marker.
 */
package unnamed

import java.nio.file.Files
import java.nio.file.Path
import kotlin.io.path.ExperimentalPathApi
import kotlin.io.path.deleteRecursively
import kotlin.io.path.name
import kotlin.io.path.writeText
import org.apache.logging.log4j.LogManager

@OptIn(ExperimentalPathApi::class)
object DriverDirCleaner {

    private val logger = run {
        // Strips a "$Companion" suffix from the class name so the logger is named after the outer
        // object.
        val delegate = LogManager.getLogger(DriverDirCleaner::class.java.name.replace("\$Companion", ""))
        LogWrapper(delegate)
    }

    @JvmStatic
    fun removeIncompleteDirs() {
        val drv = AppPaths.stagedDriversRoot()
        if (Files.notExists(drv)) {
            return
        }
        // Every direct entry of the staging root is handled, including plain files; a plain file
        // fails isComplete and is deleted.
        Files.newDirectoryStream(drv, "*").use { stream ->
            stream.forEach { dirPath: Path ->
                if (isComplete(dirPath)) {
                    moveIntoPlace(dirPath)
                } else {
                    deleteIncomplete(dirPath)
                }
            }
        }
    }

    @JvmStatic
    fun requireDownloaded(driverName: String) {
        val dir = AppPaths.driverDir(driverName)
        if (!isComplete(dir)) {
            throw IllegalStateException("Driver download for [$driverName] is incomplete.")
        }
        moveIntoPlace(dir)
    }

    fun markComplete(downloadDir: Path) {
        val markerFilePath = downloadDir.resolve("DIR-COMPLETE.md")
        val exp = "# Complete directory marker file\n" +
                "\n" +
                "The presence of this file tells DbSchema that the directory contents is complete." +
                ""
        markerFilePath.writeText(exp)
    }

    private fun moveIntoPlace(dirPath: Path) {
        val driverName = dirPath.name
        val oldDir = AppPaths.driverDir(driverName)
        if (Files.isDirectory(oldDir)) {
            val backupDir = AppPaths.backupDir(driverName)
            // Clears the backup slot first so the move below does not collide with a backup from
            // an earlier run.
            backupExisting(backupDir)
            Files.createDirectories(backupDir.parent)
            Files.move(oldDir, backupDir)
        }
        Files.createDirectories(oldDir.parent)
        Files.move(dirPath, oldDir)
        // Deleting the marker after the move means an installed driver directory never keeps it.
        Files.delete(oldDir.resolve("DIR-COMPLETE.md"))
    }

    private fun backupExisting(current: Path) {
        if (Files.notExists(current)) {
            return
        }
        // Example: a backup directory named x, captured at 12345 ms, is renamed to x-12345 next to
        // it.
        val old: Path = current.parent.resolve("${current.fileName}-${System.currentTimeMillis()}")
        try {
            Files.move(current, old)
            return
        } catch (cause: Exception) {
            logger.warn(cause) { "Could not move old backup directory: $current" }
        }
        // last ditch try to remove
        try {
            // This runs only when the rename failed; errors here are logged, not thrown, so
            // moveIntoPlace still continues.
            current.deleteRecursively()
        } catch (cause: Exception) {
            logger.warn(cause) { "Could not delete old backup directory: $current" }
        }
    }

    private fun deleteIncomplete(dirPath: Path) {
        logger.info { "deleting incomplete startup path $dirPath" }
        dirPath.deleteRecursively()
    }

    private fun isComplete(downloadDir: Path) =
        Files.exists(downloadDir) && Files.isRegularFile(downloadDir.resolve("DIR-COMPLETE.md"))

}
