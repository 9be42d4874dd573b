package unnamed

import java.nio.file.Path

/**
 * Orders the launch config folders of a group by folder name.
 */
class LaunchNameComparator : Comparator<Path> {
    override fun compare(a: Path, b: Path): Int = a.fileName.toString().compareTo(b.fileName.toString())
}
