package unnamed

/** Runs a SELECT on a session and reads its rows into a result. */
class TableScan(private val executor: QueryExecutor, private val sql: String, private val result: QueryResult) : AutoCloseable {
    fun run() {
        executor.executeQuery(sql, result)
    }

    override fun close() = executor.release()
}
