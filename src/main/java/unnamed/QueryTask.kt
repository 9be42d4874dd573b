/*
 * Runs one SQL statement against a QueryExecutor on a JavaFX background task and reports the
 * outcome in a result tab and the editor. call() refuses to run in read-only mode, executes into
 * the tab's QueryResult, commits under auto-commit and returns a summary with the elapsed time.
 * succeeded(), failed() and cancelled() then handle the outcome. Each of these three ends calls
 * finish(), which removes the tab from the editor's running queries, releases the result and marks
 * the editor idle.
 */
package unnamed

import com.alravia.dbschema.config.system.Configuration
import java.sql.SQLException
import javafx.concurrent.Task
import org.controlsfx.control.Notifications

class QueryTask(private val session: QueryExecutor, private val sql: String, private val resultTab: CellEditController, private val editor: QueryEditor) : Task<String>() {
    override fun call(): String {
        return runQuery()
    }

    private var finished = false
    private var elapsedMillis: Long = 0
    private var rowCount: Int = 0
    protected fun runQuery(): String {
        updateMessage("Execute query...")
        val startTime: Long = System.currentTimeMillis()
        if (Configuration.readOnly.get()) {
            throw SQLException(Configuration.readOnlyMessage.get())
        }
        // The cast throws if the tab's result is not a QueryResult, and that exception ends up in
        // failed().
        val properties: QueryResult = resultTab.getResult() as QueryResult
        val msg: String = session.executeQuery(sql, properties)
        // As in ScriptExecutionTask: with auto-commit on, the statement is committed, a select too, so no
        // transaction stays open holding its locks.
        if (QueryEditor.options.isAutoCommit) session.commit()
        elapsedMillis = System.currentTimeMillis() - startTime
        rowCount = resultTab.getResult().rowCount
        finished = true
        return msg + " in " + editor.formatElapsed(elapsedMillis)
    }

    override fun succeeded() {
        session.release()
        finish()
        resultTab.setSummary(this.getValue())
        editor.showResults(session.lastResult)
        if (resultTab.getResult().isUpdateOnly()) {
            Notifications.create().owner(editor.getScene().getWindow())
                .title("Done")
                .text("Done")
                .showInformation()
        } else if (resultTab.getResult().isPaged() && PreferenceStore.shouldShowTip("tipLargeResults", 3)) {
            Notifications.create().owner(editor.getScene().getWindow())
                .title("Large Results")
                .text("Large results are paged.\nGet the complete result using 'Save to File' option.")
                .showInformation()
        }
    }

    override fun failed() {
        finish()
        val e = this.exception
        val msg = session.connector.getPlainMessageAndAdvice(e!!)
        session.setErrorMessage(msg)
        // The rollback ends any transaction the failed statement left open. A rollback error is
        // only logged, so the error report below still runs.
        try {
            session.rollback()
        } catch (rollbackEx: SQLException) {
            QueryEditor.logger.logException(rollbackEx, LogLevel.USER)
        }
        resultTab.logError(msg, e)
        if (e is SQLException) {
            val errorLine: Int = session.findErrorLine(e, sql)
            // findErrorLine gives a value below zero when it finds no line, so only a found line
            // is highlighted and given focus.
            if (errorLine > -1) {
                editor.highlightError(errorLine, msg)
                editor.requestFocus()
            }
        }
        QueryEditor.logger.logException(e, LogLevel.USER) { errorMessage(sql) }
        session.release()
        editor.busy = false
    }

    override fun cancelled() {
        // The running statement is stopped on the session before the session is released.
        session.cancelQuery()
        session.release()
        finish()
    }

    fun finish() {
        editor.runningQueries.remove(resultTab)
        resultTab.getResult().release()
        resultTab.ready = true
        editor.idle = true
        editor.controls.refresh()
    }

    private fun errorMessage(sql: String): String {
        return "Error Executing: $sql"
    }
}
