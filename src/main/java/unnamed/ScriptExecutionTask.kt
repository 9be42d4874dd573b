/*
 * Runs the editor's script one statement at a time on a JavaFX background task and shows each
 * statement's progress and outcome in a result panel. After scriptIndex is reset to 0, each pass
 * reads editor.currentStatement, expands it on the UI thread, executes it and commits when
 * auto-commit is on. Display updates are handed to Animations.runOnUiThread. The loop stops on a
 * blank statement, a null expansion, cancellation, or an SQL error when errors are not ignored.
 * Success, failure and cancel each call finish(), which closes the result and returns the editor
 * to idle.
 */
package unnamed

import com.alravia.dbschema.config.system.Configuration
import com.alravia.dbschema.dbms.Dbms
import com.alravia.dbschema.sys.SqlUtil
import java.sql.SQLException
import javafx.concurrent.Task

class ScriptExecutionTask(
    private val editor: QueryEditor,
    private val session: QueryExecutor,
    private val resultPanel: RecordSource
) : Task<Unit>() {

    /** The statement running, so an error finds its line in it. */
    private var currentSql: String? = null

    protected fun executeScript() {
        updateMessage("Execute Script...")
        editor.resetResults()
        editor.scriptIndex = 0
        do {
            try {
                val cmd: String? = editor.currentStatement
                if (cmd == null || cmd.isBlank()) {
                    return
                }
                // Read-only mode is checked for each statement, so the SQLException thrown here
                // passes through the catch below like a database error.
                if (Configuration.readOnly.get()) {
                    throw SQLException(Configuration.readOnlyMessage.get())
                }
                // The statement is expanded on the UI thread before it is executed
                var resolvedCmd: String? = null
                // The next line reads resolvedCmd, so the expansion must be done by the time
                // runOnUiThread returns. A null expansion stops the script.
                Animations.runOnUiThread{ resolvedCmd = resolveSql(editor, cmd) }
                val expandedCmd = resolvedCmd

                if ( expandedCmd ==null){
                    return
                }
                // A comment block is only shown as the task message and is never sent to the
                // database.
                if (SqlUtil.isCommentBlock(expandedCmd)) {
                    updateMessage(expandedCmd)
                } else {
                    val formattedCmd = Dbms.getInstance(editor.connection.dbId).formatQueryForExecution(expandedCmd)
                    Animations.runOnUiThread {showExecuting(resultPanel, formattedCmd) }
                    val startTime: Long = System.currentTimeMillis()
                    currentSql = formattedCmd
                    val msg: String = session.executeQuery(formattedCmd, resultPanel.getResult())
                    val elapsed = System.currentTimeMillis() - startTime
                    Animations.runOnUiThread { editor.showStatementResult(formattedCmd, resultPanel.getResult(), msg, elapsed) }
                    if ( QueryEditor.options.isAutoCommit) {
                        session.commit()
                    }
                    Animations.runOnUiThread{showSuccess(resultPanel, msg) }
                }
            } catch (e: SQLException) {
                QueryEditor.logger.logException(e, LogLevel.USER)
                // The rollback frees the failed statement's transaction before the next statement
                // runs. A rollback error is logged and does not stop the error report.
                try {
                    session.rollback()
                } catch (rollbackEx: SQLException) {
                    QueryEditor.logger.logException(rollbackEx)
                }
                val msg = session.connector.getPlainMessageAndAdvice(e)
                Animations.runOnUiThread { showError(resultPanel, msg) }
                // The statement's line, or the line the database names in it, gets the caret and the mark.
                val line = session.findErrorLine(e, currentSql.orEmpty()).coerceAtLeast(0)
                Animations.runOnUiThread { editor.highlightError(line, msg) }
                // With ignoreErrors on, the loop goes on to the next pass unless the task was
                // cancelled.
                if (!QueryEditor.options.ignoreErrors) {
                    return
                }
            }
        } while (!isCancelled)
    }

    override fun cancelled() {
        finish()
    }

    override fun succeeded() {
        editor.showResults(session.lastResult)
        finish()
    }

    override fun failed() {
        finish()
    }

    fun finish() {
        resultPanel.getResult().close()
        resultPanel.ready= true
        editor.idle= true
        editor.endExecution()
        editor.controls.refresh()
    }

    private fun resolveSql(editor: QueryEditor, cmd: String?): String? {
        return editor.expandSql(cmd)
    }

    private fun showExecuting(panel: RecordSource, cmd: String? ) {
        panel.showMessage(TextUtils.abbreviate(cmd, 120), MessageType.NO)
    }

    private fun showSuccess(panel: RecordSource, msg: String? ) {
        panel.clear()
        panel.showMessage(msg, MessageType.SUCCESS)
    }

    private fun showError(panel: RecordSource, msg: String? ) {
        panel.showMessage(msg, MessageType.ERROR)
    }

    override fun call() {
        executeScript()
    }
}
