package unnamed

import java.io.File

/**
 * Compares the versions in jar file names, e.g. postgresql-42.7.5.jar is newer than postgresql-42.6.0.jar.
 */
object VersionComparator {
    fun compareVersions(a: File, b: File): Int {
        val va = Regex("\\d+").findAll(a.name).map { it.value.toBigInteger() }.toList()
        val vb = Regex("\\d+").findAll(b.name).map { it.value.toBigInteger() }.toList()
        for (i in 0 until minOf(va.size, vb.size)) {
            val c = va[i].compareTo(vb[i])
            if (c != 0) return c
        }
        return va.size.compareTo(vb.size)
    }
}
