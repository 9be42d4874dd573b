/*
 * Builds the address with downloadUrl, opens one connection with timeouts and returns the file or
 * folder written. Without a dbId the response is read as a zip, unpacked into a temporary folder
 * and moved into place. With a dbId the response is copied as one jar file.
 */
package unnamed

import javafx.concurrent.Task
import java.io.File
import java.net.URI
import java.net.URL
import java.nio.file.Files
import java.nio.file.StandardCopyOption
import java.util.zip.ZipInputStream

/**
 * Downloads from the program's download server (the system property "download.url", else the
 * preference "downloadUrl", else DownloadTask.properties): the JDBC driver of dbId into the drivers
 * folder, or, without a dbId, the sample projects into their folder.
 */
open class DownloadTask @JvmOverloads constructor(private val dbId: String? = null) : Task<File>() {

    fun jarName(): String = "$dbId.jar"

    fun downloadUrl(): URL {
        val base = System.getProperty("download.url") ?: PreferenceStore.getString("downloadUrl") ?: ConfigLoader(DownloadTask::class).getMessage("url")
        // The trailing '/' of the base is dropped so the path joins with a single slash: for a
        // base "b/" and dbId "pg" the address is "b/drivers/pg.jar", and without a dbId it is
        // "b/samples.zip".
        return URI(base.removeSuffix("/") + if (dbId == null) "/samples.zip" else "/drivers/" + jarName()).toURL()
    }

    override fun call(): File {
        val url = downloadUrl()
        updateMessage("Downloading $url")
        // The connect wait is limited to 15 s and each read to 30 s, so a stalled server makes the
        // task fail instead of hang.
        val connection = url.openConnection().apply { connectTimeout = 15_000; readTimeout = 30_000 }
        return connection.getInputStream().use { input ->
            if (dbId == null) {
                val folder = AppPaths.sampleModelsPath()
                val parent = folder.toAbsolutePath().parent
                Files.createDirectories(parent)
                // The temporary folder sits in the same parent as the final one, so the atomic
                // move stays within one file system.
                val temp = Files.createTempDirectory(parent, "samples")
                try {
                    ZipInputStream(input).use { zip ->
                        generateSequence { zip.nextEntry }.filter { !it.isDirectory }.forEach { entry ->
                            val target = temp.resolve(entry.name).normalize()
                            // A normalised path outside temp would come from ".." in an entry
                            // name; such an entry aborts the whole unpack.
                            require(target.startsWith(temp)) { "Bad entry ${entry.name}" }
                            Files.createDirectories(target.parent)
                            // Copying from the zip stream reads only the current entry; a
                            // duplicate entry name throws because the target then exists.
                            Files.copy(zip, target)
                        }
                    }
                } catch (e: Exception) {
                    // A failed unpack removes the partial folder and rethrows, leaving any earlier
                    // samples in place.
                    temp.toFile().deleteRecursively()
                    throw e
                }
                // The folder appears complete or not at all.
                folder.toFile().deleteRecursively()
                Files.move(temp, folder, StandardCopyOption.ATOMIC_MOVE)
                folder.toFile()
            } else {
                val target = AppPaths.dataDir().resolve("drivers").resolve(dbId).resolve(jarName())
                Files.createDirectories(target.parent)
                // The jar is stored as drivers/<dbId>/<dbId>.jar, and a new download overwrites an
                // earlier one.
                Files.copy(input, target, StandardCopyOption.REPLACE_EXISTING)
                target.toFile()
            }
        }
    }
}
