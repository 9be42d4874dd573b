/*
 * Removes the selected tree units on a JavaFX worker thread. Units that are both DbUnit and
 * AbstractUnit go through a SyncPair with no counterpart: it is committed to the database first
 * when the window allows commits, then merged into the left side. Every unit is then marked for
 * deletion. Both success and failure end by refreshing the window's tree.
 */
package unnamed

import com.alravia.dbschema.dbms.sync.engine.nodes.SyncPair
import com.alravia.dbschema.diagram.model.AbstractUnit
import com.alravia.dbschema.diagram.model.TreeUnit
import com.alravia.dbschema.schema.DbUnit
import javafx.concurrent.Task

class DeleteUnitsTask internal constructor(
    private val units: List<TreeUnit>,
    private val window: Workspace2
) : Task<Unit>() {

    protected fun deleteUnits() {
        Thread.currentThread().name = "DbSchema: Frame Delete Units Task"
        updateMessage("Drop selection...")

        units.forEach { unit ->
            if (unit is DbUnit && unit is AbstractUnit) {
                if (ColumnPolicy.isLocked(unit) && unit.isVirtual) {
                    unit.isVirtual = false
                }

                val syncPair = SyncPair(unit, null)
                if (window.isCommitEnabled()) {
                    syncPair.commitIntoDatabase(window.connector()!!, Side2.right, null)
                }
                syncPair.mergeInto(Side2.left, null)
            }

            unit.markForDeletion()
        }
    }

    override fun succeeded() {
        window.refreshTree()
    }

    override fun failed() {
        Workspace2.logger().d(exception) { "Error deleting units " }

        // With no connector, or a null advice, the task's last message is shown instead.
        val advice = window.connector()?.getHTMLMessageAndAdvice(exception, null, null, Advice.GOOGLE_AND_HISTORY)
            ?: message

        window.messages().showError(window, advice, exception)
        window.refreshTree()
    }

    override fun call() {
        deleteUnits()
    }
}
