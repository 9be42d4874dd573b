/*
 * Loads resources through this class's class loader, joining the base path and the given path with
 * no separator in between, so "a/" plus "b.txt" gives "a/b.txt".
 */
package unnamed

import java.io.BufferedReader
import java.io.InputStream
import java.io.InputStreamReader
import java.net.URL

class ClasspathResources(private val basePath: String) {
    fun getUrl(relativeTo: String): URL? {
        return ClasspathResources::class.java.classLoader.getResource(basePath + relativeTo)
    }

    fun readText(resourcePath: String): String {
        // A missing resource raises IllegalArgumentException, whereas getUrl returns null; the
        // stream is decoded as UTF-8 and closed by use.
        val xs: InputStream = ClasspathResources::class.java.classLoader.getResourceAsStream(basePath + resourcePath)
            ?: throw IllegalArgumentException("Classpath resource not found: [" + basePath + resourcePath + "]")
        val reader = BufferedReader(InputStreamReader(xs, Charsets.UTF_8))
        return reader.use { it.readText() }
    }
}
