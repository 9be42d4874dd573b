/*
 * Builds and runs one INSERT on the browse source's table from the context's current attribute
 * values. insert first rejects the call when the read-only setting is on, then collects non-null
 * values keyed by attribute name. insertRow renders that map as a single literal through
 * toSqlLiteral, logs the statement at debug level, executes it and commits on the same executor.
 */
package unnamed

import com.alravia.dbschema.config.system.Configuration
import org.apache.logging.log4j.LogManager
import java.sql.SQLException

class BrowseInsert(context: ActionContext) : TableAction(context) {

    companion object {
        // Logger named after the outer class rather than its companion
        private val logger = LazyLogger(LogManager.getLogger(javaClass.name.replace("\$Companion", "")))
    }

    private fun browseInsertMessage(s: String): String {
        return "Browse Insert: " + s
    }

    override fun insert(executor: QueryExecutor) {
        if (Configuration.readOnly.value()) {
            throw SQLException(Configuration.readOnlyMessage.value())
        }
        // LinkedHashMap keeps the table's attribute order in the rendered literal; attributes
        // whose value is null are left out entirely.
        val map = LinkedHashMap<String, Any?>()
        for (attribute in context().browseSource().table().attributes) {
            val o = context().valueOf(attribute)
            if (o != null) {
                map[attribute.name] = o
            }
        }
        insertRow(map, executor)

    }

    private fun insertRow(o: Any?, executor: QueryExecutor) {
        val s = "INSERT INTO " + context().browseSource().table().ref() + " VALUE " + toSqlLiteral(o)
        logger.debug { browseInsertMessage(s) }
        executor.prepare(s).execute()
        executor.commit()
    }

    /**
     * Recurses through maps and iterables, doubling single quotes in strings and keys; for example
     * {a="O'k", b=[1, true]} renders as {'a':'O''k','b':[1,true]}.
     */
    fun toSqlLiteral(o: Any?): String = when (o) {
        null -> "null"
        is String -> "'" + o.replace("'","''") + "'"
        is Number, is Boolean -> o.toString()
        is Map<*, *> -> o.entries.joinToString(",", "{", "}") { "'" + it.key.toString().replace("'", "''") + "':" + toSqlLiteral(it.value) }
        is Iterable<*> -> o.joinToString(",", "[", "]") { toSqlLiteral(it) }
        else -> throw IllegalArgumentException("Unsupported type: ${o::class}")
    }
}
