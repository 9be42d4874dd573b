/*
 * Generates rows for a GeneratorTable and inserts them in batches that grow after each success,
 * through one reused PreparedStatement. run learns the foreign key values and calls insertAll,
 * then closes the statement and resets the foreign key generators. insertAll collects generated
 * rows until the batch size, the table's target row count or the time limit is reached, then calls
 * flushBatch. flushBatch commits the whole batch and doubles batchSize on success. On failure it
 * rolls back, replays each row on its own, and resets batchSize to 1.
 */
package unnamed

import com.alravia.dbschema.config.system.Configuration
import com.alravia.dbschema.schema.Column
import com.alravia.dbschema.schema.GeneratorTable
import com.alravia.dbschema.sys.SqlUtil
import java.sql.PreparedStatement

/**
 * Inserts generated rows into a table through a connection.
 */

open class InsertTask
    (connection: QueryExecutor, private val table: GeneratorTable) : BaseTask(connection) {
    private var sql: String
    private var batchSize: Int

    // collect rows for the next batch
    private val batch: RowBatch
    private var firstBatch: Boolean
    private var lastFlush: Long = 0
    private var statement: PreparedStatement? = null

    init {
        table.initialize()
        sql = table.buildSQL()
        setDescription("Generate data")
        // The batch size starts at 1 and grows 1, 2, 4, … after each successful flush.
        batchSize = 1
        batch = RowBatch()
        firstBatch = true
        lastFlush = System.currentTimeMillis()
    }

    override fun getSql(): String {
        return sql
    }

    override fun setSql(sql: String) {
        this.sql = sql
    }

   override fun run() {
        table.learnFkColumnValues(connection())

        try {
            insertAll(connection())
        } finally {
            // Closing in finally happens even when insertAll throws. Setting the field to null
            // makes a later flush prepare a fresh statement.
            statement?.close()
            statement = null
        }

        table.resetForeignKeyGenerators()
    }

    private fun insertAll(connection: QueryExecutor) {
        // Cancellation is checked once per generated row, so rows already collected are still
        // flushed by the final call below.
        while (table.insertMore() && !isCancelled) {
            try {
                batch.add(java.util.HashMap(table.generateValuesSet()))

                // Collection continues only while all three conditions hold. For example, with
                // batchSize 4, 3 rows collected, 95 succeeded and a target of 100: 3 < 4 and 98 <
                // 100, so another row is added unless the time limit has passed.
                if (batch.size < batchSize
                    && batch.size + table.succeedCount < table.table.generatorRowsCount
                    && System.currentTimeMillis() - lastFlush <= Configuration.maxMillisPerChunk.getValue()
                ) continue

                flushBatch(connection)
                lastFlush = System.currentTimeMillis()
            } catch (e: Throwable) {
                table.increaseFailedCount()
                table.createFlatTextWarn(SqlUtil.collectMessages(e).joinToString("\n"))
            }
        }
        // flush the rows still left in the batch.
        flushBatch(connection)
    }

    // The prepared statement is created once and reused for every batch.
    fun flushBatch(connection: QueryExecutor) {
        val stmt = statement ?: connection.prepareStatement(getSql()).also { statement = it }
        try {
            // Only the first flush passes true here. Every flush sets commit to false again before
            // executing, and firstBatch is cleared after this first call.
            connection.setCommitEnabled(firstBatch)
            connection.prepareRows(getSql(), parameters())
            connection.setCommitEnabled(false)
            firstBatch = false

            // Bind every collected row and add it to the batch.
            for (i in 0 until batch.size) {
                bindRow(stmt, batch[i])
                stmt.addBatch()
            }

            stmt.executeBatch() // throws error if at least one command failed.
            connection.commit()
            table.increaseSucceedCount(batch.size)
            // Double the batch size, up to maxRowsPerChunk.
            batchSize = minOf(Configuration.maxRowsPerChunk.getValue().toInt(), batchSize * 2)
            connection.endBatch()
            batch.clear()
        } catch (e: Exception) {
            // The batch failed: retry the rows one by one.
            connection.rollback()
            // Queued rows are dropped from the statement so that each row can be replayed on its
            // own with executeUpdate.
            stmt.clearBatch()
            for (i in 0 until batch.size) {
                try {
                    bindRow(stmt, batch[i])
                    stmt.executeUpdate()
                    connection.commit()
                    table.increaseSucceedCount(1)
                } catch (ex: Exception) {
                    connection.rollback()
                    table.increaseFailedCount()
                    table.createFlatTextWarn(SqlUtil.collectMessages(ex).joinToString(", "))
                    connection.reportError(ex.localizedMessage)
                }
            }
            batch.clear()
            // The batch size restarts at 1, so growth begins again after a failed batch.
            batchSize = 1
        }

        clearParameters()
        onComplete()
    }

    /**
     * Binds the values of one row to the statement.
     */
    private fun bindRow(statement: PreparedStatement, map: Map<Column, Any?>) {
        clearParameters()
        for (column in table.table.attributes) {
            // Only columns with an active generator and no sequence get a value, set in the order
            // of table.table.attributes.
            if (table.columnHasActiveGenerator(column) && !table.columnHasSequence(column)) {
                set(ColumnValue(map[column], column.dataType))
            }
        }
        finishRow(statement)
    }

    // Called after every flush. It does nothing here, and subclasses can override it.
    open fun onComplete() {
    }
}
