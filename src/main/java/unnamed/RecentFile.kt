package unnamed

import java.io.File

/** A project file opened before. */
data class RecentFile(val name: String, val file: File) {
    fun file(): File = file
}
