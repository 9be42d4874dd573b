/*
 * Builds a per-DBMS set of reserved words by merging the DBMS's own comma-separated list with the
 * configured keywords, and caches it. Prefix completions are then drawn from that set. Words are
 * stored lowercase and returned uppercase.
 */
package unnamed

import com.alravia.dbschema.config.system.Configuration
import com.alravia.dbschema.dbms.Dbms

object ReservedWords {
    /**
     * Entries are filled on first request and never cleared, so later configuration changes are
     * not seen for an already cached DBMS.
     */
    private val cache = mutableMapOf<String, Set<String>>()

    fun getReservedWords(dbms: String): Set<String> {
        cache[dbms]?.let { return it }
        return buildSet {
            addWords(Dbms.get(dbms).reserved.value())
            addWords(Configuration.reservedKeywords.value())
        }.also {
            cache[dbms] = it
        }
    }

    fun suggest(
        dbms: String,
        prefix: String,
        limit: Int = 100,
    ): List<String> {
        // A blank prefix gives no suggestions at all.
        if (prefix.isBlank()) return emptyList()

        val normalizedPrefix = prefix.lowercase()

        // Results follow the set's iteration order, and limit caps the matches after filtering.
        return getReservedWords(dbms)
            .asSequence()
            .filter { it.startsWithPrefix(normalizedPrefix) }
            .map { it.toUpper() }
            .take(limit)
            .toList()
    }

    private fun MutableSet<String>.addWords(value: String?) {
        // Example: " Select, ,FROM" adds "select" and "from". Empty pieces and a null or blank
        // value add nothing.
        value
            ?.takeIf { it.isNotBlank() }
            ?.split(',')
            ?.map { it.trim().lowercase() }
            ?.filter { it.isNotEmpty() }
            ?.let { addAll(it) }
    }

    private fun String.startsWithPrefix(prefix: String): Boolean = startsWith(prefix)
    private fun String.toUpper(): String = uppercase()
}
