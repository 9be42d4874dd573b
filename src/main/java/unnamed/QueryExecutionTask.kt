/*
 * Runs a query through a QueryExecutor as a JavaFX task and locks the owner panel while it runs.
 * The constructor marks the panel as executing, disables the editor and starts the executor. call
 * hands over the query. Then succeeded or failed reports the outcome, re-enables the editor and
 * closes the executor, and finish clears the executing flag.
 */
package unnamed

import java.sql.SQLException
import javafx.concurrent.Task

/**
 * Background task to handle query execution.
 *
 */
class QueryExecutionTask(private val owner: QueryPanel2,
                         private val query: String) : Task<Unit>() {

    private var myEnvoy: QueryExecutor? = null

    init {
        owner.executing = true
        owner.rx.updateState()
        owner.getEditor().setDisable(true)
        owner.messages.clear()
        // The panel's connector is reused when it has one, so the workspace is asked only when it
        // is missing.
        if (null == owner.getConnector()) {
            owner.setConnector(owner.workspace.obtainConnector(owner))
        }
        owner.getConnector()?.let {
            myEnvoy = it.startEnvoy("Insert JSON")
        }

    }

    override fun call() {
        execute()
    }

    protected fun execute() {
        // If no executor was started, call returns without work and the task still ends as
        // succeeded.
        myEnvoy?.let {
            it.setQuery(query)
            it.start()
            updateMessage("Executing ...")
        }
    }

    override fun succeeded() {
        val panel = owner

        panel.messages.clear()
        panel.messages.addMessage("Insert done.", MessageType.SUCCESS)
        panel.getEditor().setDisable(false)
        myEnvoy?.close()
        finish()
    }

    override fun failed() {
        val e = getException()

        LogWrapper.d(QueryPanel2.logger) {
            e.localizedMessage + " When executing : " + query
        }
        // Only SQL errors are mapped to a line; -1 means no line was found, so nothing is
        // highlighted.
        if (e is SQLException) {
            val panel = owner
            val envoy = myEnvoy!!
            val errorLine = envoy.findErrorLine(e, panel.getEditor().getQueryText())

            if (errorLine > -1) {
                panel.getEditor().highlightError(errorLine, e.getLocalizedMessage())
            }
        }
        val panel: QueryPanel2 = owner
        panel.messages.clear()
        panel.messages.addMessage("""
                    ${e.getLocalizedMessage()}
                    Executed Query: $query
                    """.trimIndent(), MessageType.ERROR)
        panel.getEditor().setDisable(false)
        val envoy: QueryExecutor = myEnvoy!!
        envoy.logFailure(e)
        envoy.close()
        finish()
    }

    /**
     * Update gui after execution (either succeeded or failed).
     */
    fun finish() {
        val panel = owner
        // Both outcome handlers end here, so the flag set in the constructor is cleared before the
        // state refresh.
        panel.executing = false
        panel.rx.updateState()
    }

}
