package unnamed

import java.nio.file.Path

/**
 * Orders the group folders of the launch tree by folder name.
 */
class LaunchGroupComparator : Comparator<Path> {
    override fun compare(a: Path, b: Path): Int = a.fileName.toString().compareTo(b.fileName.toString())
}
