/*
 * Reads rows of (table name, column name) from a query and turns each run of consecutive rows with
 * the same table name into one index. The index is named prefix plus table name and carries the
 * given type flag. Rows must come grouped by table, because a table that reappears later gets
 * another index with the same name. Any exception is logged and swallowed, so indexes built before
 * the failure stay in the schema.
 */
package unnamed

import com.alravia.dbschema.schema.Column
import com.alravia.dbschema.schema.Index
import com.alravia.dbschema.schema.Schema
import com.alravia.dbschema.schema.Table

object IndexColumnLoader {
    private val log = LogWrapper(org.apache.logging.log4j.LogManager.getLogger(IndexColumnLoader::class.java))

    /**
     * Executes SQL and populates index columns in each table.
     */
    fun loadIndexColumns(
        progressMonitor: ProgressMonitor,
        schema: Schema,
        connectionSource: ConnectionSource,
        indexNamePrefix: String,
        fetchedFlag: IndexType
    ) {
        try {
            connectionSource.executeQuery().use { rs ->
                var index: Index? = null
                var table: Table? = null
                while (rs.next()) {
                    val tblName = rs.getString(1)
                    val colName = rs.getString(2)
                    // A new index is started whenever the table name changes
                    if (index == null
                        || table!!.name != tblName
                    ) {
                        // Clearing the index first means rows of a table missing from the schema
                        // are skipped, and each of them repeats the lookup.
                        index = null
                        table = schema.getTable(tblName!!)
                        if (table != null) {
                            index = table.createIndex(indexNamePrefix + tblName)
                            index.setType(fetchedFlag)
                            progressMonitor.setTask("Table '" + table.ref() + "' distribution keys")
                            progressMonitor.step()
                        }
                    }
                    if (index != null) {
                        // A column name not found in the table is skipped without error.
                        val col = table!!.columns.getByName(colName!!) as Column?
                        if (col != null) {
                            index.addColumn(col)
                        }
                    }
                }
            }
        } catch (e: Exception) {
            LogWrapper.logError(log, e)
        }
    }
}
