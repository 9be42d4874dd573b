package unnamed

import java.sql.PreparedStatement
import javafx.concurrent.Task

/**
 * A background job. On a database session (the data generator's InsertTask): its description, its
 * statement and the parameters collected for the row being bound; run() does its work. Of a dialog
 * (RefreshAfterSuccessTask): it shows its message while it runs, and succeeded() goes on from there.
 */
abstract class BaseTask private constructor(private val connection: QueryExecutor?, private val runningMessage: String?) : Task<Any?>() {

    constructor(connection: QueryExecutor) : this(connection, null)

    constructor(@Suppress("UNUSED_PARAMETER") dialog: BaseDialog, runningMessage: String) : this(null, runningMessage)

    var description: String? = null
        private set

    private val parameters = mutableListOf<ColumnValue>()

    fun connection(): QueryExecutor = connection!!

    fun setDescription(description: String) {
        this.description = description
    }

    override fun call(): Any? {
        runningMessage?.let { updateMessage(it) }
        return null
    }

    open fun getSql(): String = ""

    open fun setSql(sql: String) {}

    fun parameters(): List<ColumnValue> = parameters

    fun clearParameters() = parameters.clear()

    fun set(value: ColumnValue) {
        parameters.add(value)
    }

    /** Binds the parameters collected for the row to the statement. */
    fun finishRow(statement: PreparedStatement) = statement.bind(parameters)
}
