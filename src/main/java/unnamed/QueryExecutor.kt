package unnamed

import com.alravia.dbschema.schema.Connector
import java.sql.Connection
import java.sql.DatabaseMetaData
import java.sql.PreparedStatement
import java.sql.ResultSet
import java.sql.SQLException
import java.sql.Statement

/**
 * One session on the database of a connector: its own JDBC connection, opened at start and closed with the
 * executor.
 */
class QueryExecutor(val connector: Connector, val title: String) : AutoCloseable {

    val connection: Connection = connector.connect()

    val metaData: DatabaseMetaData get() = connection.metaData

    /** The dbId of the connector's database. */
    val dbmsType: String get() = connector.dbId

    fun prepare(sql: String): PreparedStatement = connection.prepareStatement(sql).also { prepared = it }

    fun executeQuery(sql: String): ResultSet = connection.createStatement().executeQuery(sql)

    override fun close() = connection.close()

    /** The result the last executeQuery(sql, result) filled. */
    var lastResult: QueryResult? = null
    /** The message of the last error, as the user was shown it. */
    var lastError: String? = null

    fun setErrorMessage(message: String?) {
        lastError = message
    }

    /** Whether a sync goes on after a statement that failed (each failure is told to onError). */
    @Volatile
    var ignoreErrors = false

    /** Who is told how a sync on this executor ended. */
    var listener: Listener? = null

    interface Listener {
        fun succeeded()
        fun failed(e: SQLException)
    }

    /** A sync ran all its statements. */
    fun onSuccess() {
        listener?.succeeded()
    }

    /** A statement of a sync failed; the message is kept as the last error. */
    fun onError(e: SQLException) {
        lastError = connector.getPlainMessageAndAdvice(e)
        listener?.failed(e)
    }

    @Volatile
    private var running: Statement? = null

    /** Runs one statement into [result]; returns what it did ("3 rows", "1 row(s) affected"). */
    fun executeQuery(sql: String, result: QueryResult): String {
        result.clear()
        val statement = connection.createStatement().also { running = it }
        lastResult = result
        return if (statement.execute(sql)) {
            result.load(statement.resultSet)
            "${result.rowCount}${if (result.isPaged()) "+" else ""} rows"
        } else {
            result.setUpdateOnly()
            "${statement.updateCount} row(s) affected"
        }
    }

    /** Runs one statement into [result]. */
    fun execute(sql: String, result: QueryResult) {
        executeQuery(sql, result)
    }

    fun report(e: Throwable?) = handleError(e)

    /** Runs a query with its parameters into [result]. */
    fun execute(query: SqlQuery, result: QueryResult) {
        prepare(query.sql).use { statement ->
            query.params.forEachIndexed { i, p -> statement.setObject(i + 1, p) }
            statement.executeQuery().use { result.load(it) }
        }
    }

    /** Keeps the message of an error, with the advice of the DBMS, as the last error. */
    fun handleError(e: Throwable?) {
        setErrorMessage(e?.let { connector.getPlainMessageAndAdvice(it) })
    }

    /** Closes the statement of the last executeQuery. */
    fun release() {
        running?.close()
        running = null
    }

    fun cancelQuery() {
        running?.cancel()
    }

    /** Commits the session's transaction; a session in auto-commit has none. */
    fun commit() {
        if (!connection.autoCommit) connection.commit()
    }

    fun rollback() = connection.rollback()

    /** The line of [sql] (from 0) an error points to, from the position or line the database names; -1 if none. */
    fun findErrorLine(e: SQLException, sql: String): Int {
        val text = e.message ?: return -1
        Regex("Position: (\\d+)").find(text)?.let { return sql.take(it.groupValues[1].toInt() - 1).count { c -> c == '\n' } }
        Regex("at line (\\d+)").find(text)?.let { return it.groupValues[1].toInt() - 1 }
        return -1
    }

    fun prepareStatement(sql: String): PreparedStatement = prepare(sql)

    /** Ends the session after an error without waiting for the database; the error is kept as the last one. */
    fun abort(e: Throwable?) {
        handleError(e)
        runCatching { connection.abort { it.run() } }
    }

    /** The definition of the DBMS the session is on. */
    val dbms: com.alravia.dbschema.dbms.Dbms get() = com.alravia.dbschema.dbms.Dbms.get(dbmsType)

    /** A statement with its parameters set, in their order. */
    fun query(sql: String, vararg parameters: Any?): PreparedStatement =
        prepare(sql).also { st -> parameters.forEachIndexed { i, p -> st.setObject(i + 1, p) } }

    /** Whether each statement commits by itself (auto-commit); off, the session's transaction waits for commit(). */
    fun setCommitEnabled(enabled: Boolean) {
        connection.autoCommit = enabled
    }

    /** Notes in the log the statement that rows are about to be inserted with, and the values of the last row bound. */
    fun prepareRows(sql: String, parameters: List<ColumnValue>) {
        LOG.debug { "$title: $sql $parameters" }
    }

    /** A batch went in: an error of an earlier batch no longer stands. */
    fun endBatch() {
        lastError = null
    }

    fun reportError(message: String?) = setErrorMessage(message)

    /** The statement of the last prepare, which execute() runs. */
    private var prepared: PreparedStatement? = null
    /** The statement start() and execute(values, progress) run. */
    private var query: String? = null

    /** The session's title, as a choice of sessions shows it. */
    override fun toString(): String = title

    fun setQuery(sql: String) {
        query = sql
    }

    /** Runs the statement of the last prepare and closes it. */
    fun execute() {
        checkNotNull(prepared).use { it.execute() }
    }

    /** Runs the statement set with setQuery. */
    fun start() {
        connection.createStatement().use { it.execute(checkNotNull(query)) }
    }

    /**
     * Runs the statement set with setQuery with its parameters filled in from [values] (by the
     * parameter's key); tells [progress] what it runs and returns what it did.
     */
    fun execute(values: Map<*, *>, progress: (String) -> Unit): String {
        val sql = checkNotNull(query)
        val filled = BindParameterSubstituter.bindParameters(sql, SqlParameterParser.parseParameters(sql),
            values.entries.associate { "${it.key}" to "${it.value}" }, dbms)
        progress(filled)
        connection.createStatement().use { statement ->
            if (!statement.execute(filled)) return "$filled\n${statement.updateCount} row(s) affected"
            val rows = generateSequence { statement.resultSet.takeIf { it.next() } }.count()
            return "$filled\n$rows rows"
        }
    }

    /** The offset in [sql] of the error the database reports, -1 if it names none. */
    fun errorPosition(e: SQLException, sql: String?): Int {
        if (sql == null) return -1
        Regex("Position: (\\d+)").find(e.message.orEmpty())?.let { return it.groupValues[1].toInt() - 1 }
        val line = findErrorLine(e, sql).takeIf { it >= 0 } ?: return -1
        return sql.split('\n').take(line).sumOf { it.length + 1 }
    }

    fun recordError(e: Throwable) = handleError(e)

    fun logFailure(e: Throwable) {
        handleError(e)
        LOG.d(e) { "Statement failed on $title" }
    }

}

private val LOG = LogWrapper(org.apache.logging.log4j.LogManager.getLogger(QueryExecutor::class.java))

/** Names what a prepared statement is for, in the log. */
fun PreparedStatement.setDescription(description: String) = LOG.debug { "$description: $this" }

fun PreparedStatement.preparedStatement(): PreparedStatement = this

/** A database session, as the schema listing and refresh tasks name it. */
typealias DbConnection = QueryExecutor
