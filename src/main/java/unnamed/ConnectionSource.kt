package unnamed

import java.sql.ResultSet

/**
 * A query the loaders read: its SQL and parameters, run on the import's database session.
 */
class ConnectionSource(private val executor: QueryExecutor, private val sql: String, private vararg val params: Any?) {

    /** The statement closes with the result set. */
    fun executeQuery(): ResultSet {
        val statement = executor.prepare(sql)
        try {
            params.forEachIndexed { i, p -> statement.setObject(i + 1, p) }
            statement.closeOnCompletion()
            return statement.executeQuery()
        } catch (e: Throwable) {
            try { statement.close() } catch (s: Throwable) { e.addSuppressed(s) }
            throw e
        }
    }
}
