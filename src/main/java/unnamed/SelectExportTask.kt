/*
 * Exports a table by running the select query of the table's DBMS and feeding every row into a
 * ResultSink tied to this task, with no row limit.
 */
package unnamed

import com.alravia.dbschema.dbms.Dbms
import java.io.Writer
import org.apache.logging.log4j.LogManager

class SelectExportTask
    (private val connection: QueryExecutor, private val table: TableEntity, private val generateAll: Boolean, val output: Writer) :
    Task2() {
    private var sqlText: String? = null
    val resultSink: QueryResult = ResultSink(this)

    init {
        resultSink.clear()
    }

    override fun run() {
        // The connector's dbId selects the Dbms that builds the select query, with generateAll
        // passed on to it.
        sqlText = connection.connector.dbId
        resultSink.setMaxRows(Int.MAX_VALUE)
        // use closes the TableScan once its run returns or throws.
        TableScan(
            connection,
            Dbms.get(sqlText!!).getSelectQuery(table, generateAll),
            resultSink
        ).use { task -> task.run() }
    }

    override fun close() {}

    companion object {
        private val LOG = LogWrapper(LogManager.getLogger(SelectExportTask::class.java.name))
    }
}
