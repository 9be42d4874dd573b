/*
 * Discovers launch configurations laid out as dbDir/<group>/launch/<name>, visiting groups and
 * then names in the order their comparators give. Each name directory is typed by the files it
 * contains, and directories matching neither type are dropped. A dbDir that is not a directory
 * yields an empty list, and a group without a launch subdirectory is skipped.
 */
package unnamed

import java.nio.file.Files
import java.nio.file.Path
import kotlin.io.path.listDirectoryEntries
import kotlin.io.path.name

object LaunchDirScanner {
    fun listLaunchConfigs(dbDir: Path): List<LaunchConfig> {
        if (!Files.isDirectory(dbDir)) {
            return emptyList()
        }
        val launchConfigs = mutableListOf<LaunchConfig>()
        for (groupDir in dbDir.listDirectoryEntries()
            .filter { Files.isDirectory(it) }
            .sortedWith(LaunchGroupComparator())) {

            val dbParentDir = groupDir.resolve("launch")
            if (!Files.isDirectory(dbParentDir)) {
                continue
            }
            for (launchDir in dbParentDir.listDirectoryEntries()
                .filter { Files.isDirectory(it) }
                .sortedWith(LaunchNameComparator())) {
                createConfig(groupDir.name, launchDir.name, launchDir)?.also { config ->
                    launchConfigs += config
                }
            }
        }
        return launchConfigs
    }

    private fun createConfig(group: String, name: String, launchDir: Path): LaunchConfig? {
        // compose.yaml is checked first, so a directory containing both files becomes a
        // ComposeConfig.
        return if (Files.exists(launchDir.resolve("compose.yaml"))) {
            ComposeConfig(group, name, launchDir)
        } else if (Files.exists(launchDir.resolve("main.tf"))) {
            TofuConfig(group, name, launchDir)
        } else {
            null
        }
    }
}
