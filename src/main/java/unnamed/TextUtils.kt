package unnamed

import java.io.File

object TextUtils {
    /** The file name without its extension. */
    @JvmStatic
    fun displayName(file: File): String = file.nameWithoutExtension
}
