/*
 * Runs a delete of the browser data's removed records as a JavaFX background task. Afterwards, on
 * the FX thread, it closes the executor and then either reloads the table with its children or
 * logs and shows the error.
 */
package unnamed

import javafx.concurrent.Task

class BrowseDeleteTask internal constructor(
    private val controller: RecordPanel,
    private val resource: QueryExecutor
) : Task<Unit>() {
    protected fun deleteRecord() {
        // Hands the whole removed-records collection to the writer in one call, using this task's
        // executor.
        controller.browser().data().writer()
            .delete(controller.browser().data().removedRecords(), resource)
    }

    override fun succeeded() {
        // The executor is closed before the reload; failed closes it too, before reporting.
        resource.close()
        controller.tableView().load(ScopeMode.table_and_children)
    }

    override fun failed() {
        resource.close()
        val exception = exception
        RecordPanel.logger.error(exception) { errorMessage() }
        controller.bundle().showError(
            controller.scene, exception.localizedMessage
        )
    }

    private fun errorMessage(): String {
        return "Error in browse delete record"
    }

    public override fun call() {
        deleteRecord()
    }
}
