/*
 * Writes one value into every given cell as a JavaFX background task, updating the database and
 * then the loaded data cell by cell. Afterwards, on the FX thread, it closes the executor and then
 * either refreshes the table or logs the error and shows it with the database's message.
 */
package unnamed

import javafx.concurrent.Task

class UpdateCellsTask internal constructor(
    private val cells: List<TableRow2>,
    private val controller: RecordPanel,
    private val value: Any?,
    private val resource: QueryExecutor
) : Task<Unit>() {
    protected fun updateCells() {
        Thread.currentThread().name = "DbSchema: Update Cell"
        // If a write throws, the loop stops there; cells already processed keep the new value both
        // in the database and in the loaded data.
        for (cell in cells) {
            // write to the database first, then mirror the value in the loaded data
            controller.browser().data().writer()
                .update(cell.row(), cell.column(), value, resource)

            controller.browser().data().setValue(value, cell.row(), cell.column())
        }
    }

    private fun errorMessage(): String {
        return "Error in browse update cell"
    }

    override fun failed() {
        resource.close()
        val exception = exception
        RecordPanel.logger.error(exception) { errorMessage() }
        controller.bundle().showError(
            controller.scene, """
     Error From the Database:
     
     ${exception.localizedMessage}
     """.trimIndent(), exception
        )
    }

    override fun succeeded() {
        resource.close()
        // Only a refresh is needed, because the loaded data was already updated during call.
        controller.tableView().refresh()
    }

    public override fun call() {
        updateCells()
    }
}
