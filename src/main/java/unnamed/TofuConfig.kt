package unnamed

import java.nio.file.Path

/**
 * Has main.tf file.
 */
class TofuConfig(
    group: String,
    name: String,
    dir: Path,
) : LaunchConfig(group, name, dir)
