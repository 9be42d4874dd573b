package unnamed

import java.sql.PreparedStatement

/**
 * A job that runs statements on a database session: its description, its statement and the
 * parameters collected for the row being bound.
 */
abstract class BaseTask(private val connection: QueryExecutor) : Runnable {

    @Volatile
    var isCancelled = false
        private set

    var description: String? = null
        private set

    private val parameters = mutableListOf<ColumnValue>()

    fun connection(): QueryExecutor = connection

    fun setDescription(description: String) {
        this.description = description
    }

    abstract fun getSql(): String

    abstract fun setSql(sql: String)

    fun cancel() {
        isCancelled = true
    }

    fun parameters(): List<ColumnValue> = parameters

    fun clearParameters() = parameters.clear()

    fun set(value: ColumnValue) {
        parameters.add(value)
    }

    /** Binds the parameters collected for the row to the statement. */
    fun finishRow(statement: PreparedStatement) = statement.bind(parameters)
}
