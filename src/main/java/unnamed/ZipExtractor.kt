/*
 * Unpacks a zip archive entry by entry into a folder, skipping directory entries and creating
 * parent folders as needed.
 */
package unnamed

import java.nio.file.Files
import java.nio.file.Path
import java.nio.file.StandardCopyOption
import java.util.zip.ZipInputStream

object ZipExtractor {
    /** Unpacks the zip's files into the folder; an entry pointing outside it fails. */
    fun extract(zip: Path, folder: Path) {
        ZipInputStream(Files.newInputStream(zip)).use { input ->
            generateSequence { input.nextEntry }.filter { !it.isDirectory }.forEach { entry ->
                val target = folder.resolve(entry.name).normalize()
                // Both paths are normalized so that names containing .. that climb above the
                // folder are rejected.
                require(target.startsWith(folder.normalize())) { "Bad entry ${entry.name}" }
                Files.createDirectories(target.parent)
                // Reads the current entry's data from the stream and overwrites any existing file.
                Files.copy(input, target, StandardCopyOption.REPLACE_EXISTING)
            }
        }
    }
}
