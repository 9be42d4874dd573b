package unnamed

import java.io.File
import java.io.FileInputStream

/**
 * Provides an extended FileInputStream where the length is available
 * and should be already calculated.
 * */
class SizedFileInputStream(private val file: File) : FileInputStream(file) {
    /**
     * Captured once when the stream opens, so later changes to the file size are not reflected.
     */
    private val length = file.length()
    fun getLength(): Long {
        return length
    }

    override fun toString(): String {
        return file.toString()
    }
}
