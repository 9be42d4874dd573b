package unnamed

import java.nio.file.Path

/**
 * LaunchDirScanner picks the subclass by which file the dir holds.
 */
sealed class LaunchConfig(
    // Database group name
    val group: String,
    // Launch config name
    val name: String,
    // Actual directory containing the launch files
    val dir: Path,
)
