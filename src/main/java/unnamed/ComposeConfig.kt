package unnamed

import java.nio.file.Path

/**
 * Has compose.yaml file.
 */
class ComposeConfig(
    group: String,
    name: String,
    dir: Path,
) : LaunchConfig(group, name, dir)
