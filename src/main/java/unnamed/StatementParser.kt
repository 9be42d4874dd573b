/*
 * Turns a SELECT's text into virtual foreign key suggestions using regular expressions. First it
 * maps table names and aliases, from FROM and JOIN and from comma lists, to the table name as
 * written. Then each qualifier.column = qualifier.column whose two sides resolve to different
 * tables becomes one suggestion, with primary keys deciding its direction. Every uncached metadata
 * read opens a connection through connector. With a null connector, checkNotNull throws
 * IllegalStateException as soon as a condition resolves to two tables.
 */
package unnamed

import com.alravia.dbschema.schema.Connector
import com.alravia.dbschema.schema.VirtualForeignKeySuggestion
import com.alravia.dbschema.schema.VirtualForeignKeySuggestion.Status

/**
 * Reads the join conditions of a SELECT (`a.x = b.y` in ON and WHERE clauses, the tables named by
 * their aliases in FROM and JOIN) and turns those that no foreign key of the database covers into
 * suggestions; the database's primary keys tell which side is referenced.
 */
class StatementParser(private val connector: Connector?) {

    /**
     * Both caches are keyed by the lower-cased table name as written, qualifier included, and last
     * as long as the parser. A table without a primary key is cached as an empty list.
     */
    private val primaryKeys = HashMap<String, List<String>>()
    private val importedKeys = HashMap<String, Set<Pair<String, String>>>()

    fun parse(statement: String): List<VirtualForeignKeySuggestion> {
        // Removing quote characters lets quoted names match the \w patterns: "Order" becomes
        // Order.
        val sql = statement.replace(Regex("[\"`\\[\\]]"), "")
        val tables = HashMap<String, String>()
        // For "FROM sales.orders o JOIN customers AS c", the names "sales.orders", "orders" and
        // "o" map to sales.orders, and "customers" and "c" map to customers. The negative
        // lookahead keeps keywords such as ON or WHERE from being taken as an alias.
        Regex("(?i)\\b(?:from|join)\\s+([\\w.]+)(?:\\s+(?:as\\s+)?(?!on\\b|where\\b|join\\b|inner\\b|left\\b|right\\b|full\\b|cross\\b|group\\b|order\\b|limit\\b)(\\w+))?").findAll(sql).forEach {
            val table = it.groupValues[1]
            tables[table.lowercase()] = table
            tables[table.substringAfterLast('.').lowercase()] = table
            if (it.groupValues[2].isNotEmpty()) tables[it.groupValues[2].lowercase()] = table
        }
        // further tables of a FROM list: ", table alias"
        Regex("(?i),\\s*([\\w.]+)(?:\\s+(?:as\\s+)?(\\w+))?").findAll(Regex("(?is)\\bfrom\\b(.*?)(\\bwhere\\b|$)").find(sql)?.groupValues?.get(1).orEmpty()).forEach {
            // putIfAbsent keeps what FROM and JOIN already mapped. The comma list is only searched
            // between the first FROM and the next WHERE or the end of the text.
            tables.putIfAbsent(it.groupValues[1].lowercase(), it.groupValues[1])
            if (it.groupValues[2].isNotEmpty()) tables.putIfAbsent(it.groupValues[2].lowercase(), it.groupValues[1])
        }
        val result = ArrayList<VirtualForeignKeySuggestion>()
        // A qualifier can contain dots: in "s.t.col = u.id" the first qualifier is "s.t" and the
        // column is "col".
        Regex("([\\w.]+)\\.(\\w+)\\s*=\\s*([\\w.]+)\\.(\\w+)").findAll(sql).forEach { m ->
            val left = tables[m.groupValues[1].lowercase()] ?: return@forEach
            val right = tables[m.groupValues[3].lowercase()] ?: return@forEach
            val leftColumn = m.groupValues[2]
            val rightColumn = m.groupValues[4]
            // A self join, with the same table on both sides, gives no suggestion.
            if (left.equals(right, true)) return@forEach
            val suggestion = when {
                // For o.customer_id = c.id, where customers has the key [id], the result is
                // orders.customer_id referencing customers.id with PRIMARY_KEY. A composite key
                // never equals a one-element list, so that case falls to COLUMNS in the order
                // written.
                primaryKeyOf(right) == listOf(rightColumn.lowercase()) -> suggest(left, leftColumn, right, rightColumn, Status.PRIMARY_KEY)
                primaryKeyOf(left) == listOf(leftColumn.lowercase()) -> suggest(right, rightColumn, left, leftColumn, Status.PRIMARY_KEY)
                else -> suggest(left, leftColumn, right, rightColumn, Status.COLUMNS)
            }
            // Repeated conditions are dropped by comparing toString, and so are those an existing
            // foreign key already covers.
            if (result.none { it.toString() == suggestion.toString() } && !hasForeignKey(suggestion)) result.add(suggestion)
        }
        return result
    }

    /**
     * "sales.orders" gives the schema "sales" and the table "orders"; an unqualified "orders"
     * gives a null schema.
     */
    private fun suggest(table: String, column: String, target: String, targetColumn: String, status: Status) =
        VirtualForeignKeySuggestion(table.substringBeforeLast('.', "").ifEmpty { null }, table.substringAfterLast('.'), column,
            target.substringBeforeLast('.', "").ifEmpty { null }, target.substringAfterLast('.'), targetColumn, status)

    /** Where the metadata looks for a table: by catalog on MySQL and MariaDB, else by schema. */
    private fun <T> metaData(table: String, read: (java.sql.DatabaseMetaData, String?, String?, String) -> T): T =
        checkNotNull(connector).connect().use { c ->
            val qualifier = table.substringBeforeLast('.', "").ifEmpty { null }
            val name = table.substringAfterLast('.')
            // The qualifier is passed as the schema when the driver supports schemas in table
            // definitions. Otherwise it is passed as the catalog, falling back to the connection's
            // current catalog.
            if (c.metaData.supportsSchemasInTableDefinitions()) read(c.metaData, null, qualifier, name)
            else read(c.metaData, qualifier ?: c.catalog, null, name)
        }

    private fun primaryKeyOf(table: String): List<String> = primaryKeys.getOrPut(table.lowercase()) {
        metaData(table) { md, catalog, schema, name ->
            md.getPrimaryKeys(catalog, schema, name).use { rs -> buildList { while (rs.next()) add(rs.getString("COLUMN_NAME").lowercase()) } }
        }
    }

    private fun hasForeignKey(s: VirtualForeignKeySuggestion): Boolean {
        // The table is rebuilt from the suggestion's schema and name, so the cache key matches the
        // name as written in the query.
        val table = listOfNotNull(s.schemaName, s.tableName).joinToString(".")
        val keys = importedKeys.getOrPut(table.lowercase()) {
            metaData(table) { md, catalog, schema, name ->
                md.getImportedKeys(catalog, schema, name).use { rs ->
                    buildSet { while (rs.next()) add(rs.getString("FKCOLUMN_NAME").lowercase() to rs.getString("PKTABLE_NAME").lowercase()) }
                }
            }
        }
        // A key matches only on the referencing column and the referenced table's name. The
        // referenced column and its schema are not compared.
        return (s.columnName.lowercase() to s.targetTableName.lowercase()) in keys
    }
}
