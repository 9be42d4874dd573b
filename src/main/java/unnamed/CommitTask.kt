/*
 * Commits the editor's query session on a JavaFX background task, then refreshes the editor
 * controls on success or logs the failure.
 */
package unnamed

import javafx.concurrent.Task

class CommitTask(private val editor: QueryEditor) : Task<Unit?>() {


    protected fun runCommit() {
        editor.queryExecutor!!.commit()
    }

    override fun succeeded() {
        editor.controls.refresh()
    }

    override fun failed() {
        QueryEditor.logger.logException(this.exception)
    }

    override fun call() {
        runCommit()
        return
    }
}
