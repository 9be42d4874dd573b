/*
 * Rolls back the editor's query session on a JavaFX background task, refreshing the editor
 * controls on success and logging any failure.
 */
package unnamed

import javafx.concurrent.Task

class RollbackTask(private val editor: QueryEditor) : Task<Unit?>() {

    protected fun runRollback() {
        editor.queryExecutor!!.rollback()
    }

    override fun succeeded() {
        editor.controls.refresh()
    }

    override fun failed() {
        QueryEditor.logger.logException(this.exception)
    }

    override fun call() {
        runRollback()
        return
    }
}
