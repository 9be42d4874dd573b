package unnamed

import java.io.InputStream

/** Reads a value's stream as UTF-8 text (ResultSetValueReader). */
class StreamAdapter(private val input: InputStream) {
    fun read(): String = input.use { String(it.readBytes(), Charsets.UTF_8) }
}
