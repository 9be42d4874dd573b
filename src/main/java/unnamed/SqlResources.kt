/*
 * Loads named SQL sections from resources next to the given class into this Properties object.
 * Each line starting with ":::" names a new key, and the lines after it, each ending in a newline,
 * become that key's value.
 */
package unnamed

import com.alravia.dbschema.sys.StringHelper
import org.apache.logging.log4j.LogManager
import java.util.Properties

/**
 * Separates sections with simple markers.
 * ::: sectionName
 * Excerpt
 */
class SqlResources(resourceClass: Class<*>) : Properties() {

    companion object {
        private val logger = LogWrapper(LogManager.getLogger(SqlResources::class.java))
    }

    operator fun get(key: String): String {
        return getProperty(key)
    }

    init {
        try {
            // The "-2" file is read second, so a key it repeats overwrites the first file's value;
            // an exception is logged, stops further loading and keeps the sections already stored.
            loadSections(resourceClass, "${resourceClass.simpleName}.sql")
            loadSections(resourceClass, "${resourceClass.simpleName}-2.sql")
        } catch (e: Exception) {
            logger.error(e)
        }
    }

    private fun loadSections(resourceClass: Class<*>, fileName: String) {
        val resourceAsStream = resourceClass.getResourceAsStream(fileName)
        // A missing resource is skipped silently.
        if (resourceAsStream != null) {
            val text = StringHelper.readString(resourceAsStream)

            val sb = StringBuilder()
            var key: String? = null
            // Lines before the first marker are dropped because key is still null. For example,
            // ":::a", "select 1", ":::b", "x" gives a = "select 1\n" and b = "x\n".
            text
                .split("\r?\n".toRegex())
                .dropLastWhile { it.isEmpty() }
                .forEach { line ->
                    if (line.startsWith(":::")) {
                        flushSection(key, sb)
                        key = line.substring(3).trim()
                    } else if (key != null) {
                        sb.append(line).append("\n")
                    }
                }

            // The last section has no marker after it, so it is stored here.
            flushSection(key, sb)
        }
    }

    private fun flushSection(key: String?, sb: StringBuilder) {
        if (key != null) {
            // Clearing the buffer lets it be reused for the next section; a key repeated within
            // one file keeps its later text.
            this[key] = sb.toString()
            sb.setLength(0)
        }
    }
}
