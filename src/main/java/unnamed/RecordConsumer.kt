/*
 * Loads file records into a database table over JDBC. Construction registers the consumer with the
 * loader and reads the target table's columns from the database metadata. The first record fixes
 * which record keys map to which columns, and each record is then turned into a value row and
 * queued. flush() prepares one INSERT on first use and reuses it; it relies on at least one record
 * having been consumed, since the column list and the SQL come from the first record.
 */
package unnamed

import com.alravia.dbschema.loader.engine.AbstractLoader
import java.sql.PreparedStatement
import java.sql.Types
import org.apache.logging.log4j.LogManager

/**
 * Inserts the records of a loader into a table with a parameterized INSERT. Records are matched to the table's
 * columns by header name (ignoring case), or by position when the file has no header. Rows go in batches whose
 * size starts at 1 and doubles after each committed batch up to LoadOptions.maxBatchSize; a failed batch is rolled
 * back and its rows are inserted one by one, each failing row counted and skipped, and the size goes back to 1.
 */
open class RecordConsumer(
    private val queryExecutor: QueryExecutor,
    private val tableName: String,
    private val loader: AbstractLoader,
    private val options: LoadOptions
) {
    /**
     * Counters updated only by flush(); rows still queued in the batch are in neither count.
     */
    class Statistics {
        var succeeded = 0
        var failed = 0
    }

    /**
     * One column of the target table as the metadata reports it: name, java.sql.Types code and
     * ordinal position.
     */
    private class TargetColumn(val name: String, val sqlType: Int, val position: Int)

    val statistics = Statistics()
    private val tableColumns = ArrayList<TargetColumn>()
    /**
     * Set in readTableColumns together with the first column found; the require there makes sure
     * it is set once construction ends.
     */
    private lateinit var qualifiedTable: String
    /**
     * Null until the first record, then the matched pairs of record key and column in table order,
     * shared by consumeRecord, bind and insertSql.
     */
    private var columns: List<Pair<Any?, TargetColumn>>? = null
    private var statement: PreparedStatement? = null
    private val batch = ArrayList<List<Any?>>()
    /**
     * Rows per batch: with maxBatchSize 100 the flushes hold 1, 2, 4, 8, 16, 32, 64, then 100 rows
     * each.
     */
    private var batchSize = 1
    private var rows = 0
    private var quote = "\""

    /**
     * Reading the columns here makes a missing table fail at construction, before any record
     * arrives.
     */
    init {
        loader.consumers.add(this)
        readTableColumns()
    }

    /** Number of records received so far. */
    fun rowNumber(): Int = rows

    open fun consumeRecord(map: Map<*, *>) {
        // Counts every record received, including ones that later fail to insert.
        rows++
        val cols = columns ?: matchColumns(map).also { columns = it }
        // Values follow the order of the matched columns; a key missing from this record yields
        // null.
        batch.add(cols.map { (key, column) -> toValue(map[key], column) })
        if (batch.size >= batchSize) flush()
    }

    /** Inserts the rows collected so far. */
    fun flush() {
        // Returning on an empty batch means statement and columns are never touched before the
        // first record.
        if (batch.isEmpty()) return
        val connection = queryExecutor.connection
        // The caller's auto-commit is restored in finally; it is off meanwhile so each batch, or
        // each single row on fallback, is committed explicitly.
        val autoCommit = connection.autoCommit
        connection.autoCommit = false
        val stmt = statement ?: connection.prepareStatement(insertSql()).also { statement = it }
        try {
            try {
                for (row in batch) {
                    bind(stmt, row)
                    stmt.addBatch()
                }
                stmt.executeBatch()
                connection.commit()
                statistics.succeeded += batch.size
                batchSize = minOf(options.maxBatchSize, batchSize * 2)
            } catch (e: Exception) {
                // Drops the queued batch and undoes its writes, then each row is retried alone
                // with its own commit, so a bad row skips only itself.
                stmt.clearBatch()
                connection.rollback()
                for (row in batch) {
                    try {
                        bind(stmt, row)
                        stmt.executeUpdate()
                        connection.commit()
                        statistics.succeeded++
                    } catch (ex: Exception) {
                        connection.rollback()
                        statistics.failed++
                        LOG.warn { "Insert into $tableName failed: ${ex.localizedMessage}" }
                    }
                }
                batchSize = 1
            }
        } finally {
            // Emptied whatever happened, so failed rows are not retried by a later flush.
            batch.clear()
            connection.autoCommit = autoCommit
        }
    }

    private fun bind(stmt: PreparedStatement, row: List<Any?>) {
        // Clearing first keeps no parameter from the previous row; value i goes to placeholder i +
        // 1 because JDBC indexes start at 1.
        stmt.clearParameters()
        columns!!.forEachIndexed { i, (_, column) ->
            val value = row[i]
            if (value == null) stmt.setNull(i + 1, column.sqlType) else stmt.setObject(i + 1, value, column.sqlType)
        }
    }

    /** An empty text is null, except for text columns. */
    private fun toValue(value: Any?, column: TargetColumn): Any? =
        if (value is String && value.isEmpty() && column.sqlType !in TEXT_TYPES) null else value

    private fun matchColumns(record: Map<*, *>): List<Pair<Any?, TargetColumn>> {
        // Keys matching no column are dropped. With a header, names are compared ignoring case;
        // without one, "col_2" gives index 2, the third column by position, and other keys are
        // compared with ColumnNames.columnName of each index.
        val matched = record.keys.mapNotNull { key ->
            val column = if (loader.firstLineIsHeader()) {
                tableColumns.firstOrNull { it.name.equals(key.toString(), ignoreCase = true) }
            } else {
                val text = key.toString()
                val index = text.removePrefix("col_").toIntOrNull()
                    ?: tableColumns.indices.firstOrNull { ColumnNames.columnName(it) == text }
                index?.let { tableColumns.getOrNull(it) }
            }
            column?.let { key to it }
        }
        require(matched.isNotEmpty()) { "No column of the file matches a column of $tableName" }
        return matched.sortedBy { it.second.position }
    }

    private fun readTableColumns() {
        val meta = queryExecutor.metaData
        // "sales.orders" gives schema "sales" and table "orders"; a name without a dot gives a
        // null schema, which lets any owner match.
        val schema = tableName.substringBeforeLast('.', "").ifEmpty { null }
        val table = tableName.substringAfterLast('.')
        // With schema support the owner is passed as the schema pattern, otherwise as the catalog.
        val useSchema = meta.supportsSchemasInDataManipulation()
        quote = meta.identifierQuoteString.trim()
        var firstTable: Pair<String?, String>? = null
        meta.getColumns(if (useSchema) null else schema, if (useSchema) schema else null, table, null).use { rs ->
            while (rs.next()) {
                val owner = rs.getString(if (useSchema) "TABLE_SCHEM" else "TABLE_CAT")
                val name = rs.getString("TABLE_NAME")
                // The names are LIKE patterns ('_' matches any character), so other tables come too.
                if (!name.equals(table, ignoreCase = true) || (schema != null && owner != null && !owner.equals(schema, ignoreCase = true))) continue
                // The first matching row fixes the table: its owner and name build the quoted
                // INSERT target, and same-named tables of another owner are skipped.
                if (tableColumns.isEmpty()) {
                    qualifiedTable = (if (owner != null) quoted(owner) + "." else "") + quoted(name)
                    firstTable = owner to name
                } else if (firstTable != (owner to name)) {
                    continue
                }
                tableColumns.add(TargetColumn(rs.getString("COLUMN_NAME"), rs.getInt("DATA_TYPE"), rs.getInt("ORDINAL_POSITION")))
            }
        }
        require(tableColumns.isNotEmpty()) { "Table $tableName not found" }
        // Sorted so the list index follows column order, which positional matching needs.
        tableColumns.sortBy { it.position }
    }

    private fun insertSql(): String {
        val cols = columns!!.map { quoted(it.second.name) }
        return "INSERT INTO $qualifiedTable (" + cols.joinToString(", ") + ") VALUES (" + cols.joinToString(", ") { "?" } + ")"
    }

    /**
     * Doubles the quote inside the name: with " as quote, a"b becomes "a""b".
     */
    private fun quoted(name: String) = quote + name.replace(quote, quote + quote) + quote

    companion object {
        private val LOG = LogWrapper(LogManager.getLogger(RecordConsumer::class.java.name))
        private val TEXT_TYPES = setOf(Types.CHAR, Types.VARCHAR, Types.LONGVARCHAR, Types.NCHAR, Types.NVARCHAR, Types.LONGNVARCHAR, Types.CLOB, Types.NCLOB)
    }
}
