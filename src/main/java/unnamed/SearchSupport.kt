package unnamed

import com.alravia.dbschema.dbms.Dbms

/**
 * Decides whether data search is available for a DBMS: either the model flags it as supported,
 * or the dialect defines a non-blank search_contains template. Some driver ids are always excluded.
 */
object SearchSupport {
    /** Driver ids for which data search is not offered. */
    private val UNSUPPORTED_DB_IDS: Set<String> = setOf("MongoDb", "Cassandra", "Redis", "DynamoDB", "HBase", "Neo4j", "InfluxDB", "Elasticsearch", "LogicalDesign")

    fun supportsSearch(dbms: Dbms): Boolean {
        // The exclusion list is checked first, so it overrides the searchSupported flag.
        if (UNSUPPORTED_DB_IDS.contains(dbms.dbId)) return false
        if (dbms.searchSupported.isEnabled()) return true
        // A blank template counts as absent.
        return !dbms.searchContains.getTemplate().isBlank()
    }

    /** Whether the dialect defines a dedicated REGEX search template. */
    fun usesRegex(dbms: Dbms): Boolean {
        // Either the case-sensitive or the ignore-case template is enough.
        return !dbms.searchRegex.getTemplate().isBlank() || !dbms.searchRegexIgnoreCase.getTemplate().isBlank()
    }

    /** Whether the dialect defines a dedicated WHOLE WORD search template. */
    fun usesWholeWord(dbms: Dbms): Boolean {
        return !dbms.searchWholeWord.getTemplate().isBlank() || !dbms.searchWholeWordIgnoreCase.getTemplate().isBlank()
    }
}
