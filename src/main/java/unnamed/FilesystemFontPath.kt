package unnamed

import java.nio.file.Path

/** A font located on the disk */
data class FilesystemFontPath(val path: Path) : Choice
