/*
 * JavaFX Task that executes the editor's statements through a QueryExecutor session. It runs a
 * single statement, or, when runAll is set, keeps going while the dialog reports running. Both
 * completion handlers leave step mode, close the session and call finish. failed also marks the
 * error position in the editor and logs the statement that failed.
 */
package unnamed

import javafx.concurrent.Task
import java.sql.SQLException

class SqlExecutionTask(private val dialog: SqlExecutionDialog, private val runAll: Boolean) : Task<Unit>() {
    /**
     * The session opens at construction, before call() runs. Both succeeded and failed close it.
     */
    private val session: QueryExecutor = dialog.connection.startEnvoy("SqlUploadDialog")
    private var currentSql: String? = null

    init {
        dialog.enterStepMode(true)
        dialog.messageLabel.text = ""
    }

    protected fun executeSteps() {
        var first = true
        // The first flag ensures at least one statement runs, provided the dialog is running.
        while (dialog.isRunning && (first || runAll)) {
            first = false
            currentSql = dialog.editor.currentStatement()
            session.prepare(currentSql!!)
            session.execute()
            // call runs off the FX thread: the editor moves on it, and the loop waits for the move.
            Animations.runOnUiThread { dialog.moveStatement(1) }
            updateMessage("Executing Step ${dialog.index}")
        }
    }

    override fun succeeded() {
        // "Done" when still running; otherwise it reports that no statements are left.
        dialog.messageLabel.text = if (dialog.isRunning) "Done" else "Done.\nNo further statements left to execute."
        dialog.enterStepMode(false)
        session.close()
        dialog.finish()
    }

    override fun failed() {
        val exception = exception

        if (exception is SQLException) {
            val x = session.errorPosition(exception, dialog.editor.currentStatement())
            // An error position of -1 means no position was found, so nothing is marked.
            if (x > -1) {
                val editor = dialog.editor
                editor.markError(x, exception.localizedMessage)
            }
        }
        session.recordError(exception!!)
        session.close()

        dialog.messageLabel.text = exception.localizedMessage
        dialog.enterStepMode(false)

        SqlExecutionDialog.logger().logError(exception) { "Error executing '${currentSql}'." }

        dialog.finish()
    }

    override fun call() {
        executeSteps()
    }
}
