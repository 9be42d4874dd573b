/*
 * Lists and loads HTML plugin documents for a database id from a Plugins folder under the data
 * directory. The folder is found by walking the driver type's parent chain to the first id whose
 * folder holds HTML files. Both caches are keyed by the requested id and a stamp summed from each
 * HTML file's modification time and length. Editing, adding or removing an HTML file therefore
 * usually changes the key and discards the cached entries.
 */
package unnamed

import java.io.File
import java.io.FileFilter

object PluginDocuments {

    @Volatile
    private var listCache: Pair<CacheKey, List<PluginDescriptor>>? = null
    @Volatile
    private var documentCache: Pair<CacheKey, MutableMap<String, Plugin2>>? = null

    fun listDocuments(dbId: String): List<PluginDescriptor> {
        val dir = resolveRootDir(dbId)
        val key = CacheKey(dbId, computeStamp(dir))

        // A cached list is returned only when the key matches. Otherwise the list is rebuilt and
        // replaces the single cached entry.
        listCache?.let { (cachedKey, cached) -> if (cachedKey == key) return cached }
        val result = buildEntries(dir)
        listCache = Pair(key, result)
        return result
    }

    fun loadDocument(dbId: String, fileName: String): Plugin2? {
        val dir = resolveRootDir(dbId)
        val key = CacheKey(dbId, computeStamp(dir))

        documentCache?.let { (cachedKey, cached) ->
            if (cachedKey == key) {
                cached[fileName]?.let { return it }
            }
        }

        val file = dir.resolve(fileName)
        // Missing or non-regular files, and files that fail to read, give null and are not cached.
        if (!file.isFile) return null

        val document = readDocument(file) ?: return null
        // A copy of the cached map is extended, the stored one is left unchanged
        val cache = documentCache?.takeIf { (cachedKey, _) -> cachedKey == key }?.second?.toMutableMap()
            ?: mutableMapOf()
        cache[fileName] = document
        documentCache = Pair(key, cache)
        return document
    }

    private fun computeStamp(dir: File): Long {
        // A missing folder always stamps as 0, so repeated calls for the same id match the same
        // key.
        if (!dir.isDirectory) return 0L
        return listHtmlFiles(dir).sumOf { it.lastModified() + it.length() }
    }

    private fun listHtmlFiles(dir: File): List<File> {
        return dir.listFiles(FileFilter { it.isHtmlFile() })?.toList() ?: emptyList()
    }

    private fun buildEntries(dir: File): List<PluginDescriptor> {
        if (!dir.isDirectory) return emptyList()
        return listHtmlFiles(dir)
            .sortedWith(FileNameComparator())
            .map { PluginDescriptor(it.name, it.name.toTitle()) }
    }

    private fun readDocument(file: File): Plugin2? {
        return try {
            val html = file.readText()
            Plugin2(PluginDescriptor(file.name, file.name.toTitle()), html)
        } catch (e: Exception) {
            null
        }
    }

    private fun File.isHtmlFile(): Boolean = extension.equals("html", ignoreCase = true)

    private fun pluginDir(dbId: String): File {
        return AppPaths.dataDir().resolve("Plugins").resolve(dbId).toFile()
    }

    private fun resolveRootDir(dbId: String): File {
        return pluginDir(findPluginRoot(dbId))
    }

    fun findPluginRoot(dbId: String): String {
        var current = dbId
        val visited = mutableSetOf<String>()
        // The visited set stops the walk on a parent cycle. With no match, the original id is
        // returned.
        while (current !in visited) {
            visited += current
            val dir = pluginDir(current)
            if (dir.isDirectory && listHtmlFiles(dir).isNotEmpty()) {
                return current
            }
            current = DriverTypes.getOrCreate(current).parentName ?: break
        }
        return dbId
    }

    fun String.toTitle(): String {
        // For example, "my-plugin_docs.html" becomes "My Plugin Docs". Empty pieces from doubled
        // separators are dropped.
        return substringBeforeLast('.')
            .split('-', '_')
            .filter { it.isNotEmpty() }
            .joinToString(" ") { it.replaceFirstChar { c -> if (c.isLowerCase()) c.titlecase() else c.toString() } }
    }
}
