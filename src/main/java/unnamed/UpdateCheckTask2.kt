/*
 * Fetches the driver catalog in a background task. When any driver reports that it should be
 * updated, the update dialog is shown; otherwise a quick tour dialog is created for the owner.
 */
package unnamed

import com.alravia.dbschema.tips.tips.QuickTour
import javafx.concurrent.Task

class UpdateCheckTask2 internal constructor(private val owner: Workspace2) : Task<MutableList<DriverVersions>>() {

    fun checkUpdates(): MutableList<DriverVersions> {
        updateMessage("Check for JDBC Driver updates...")
        return DriverCatalog.listDrivers().toMutableList()
    }

    override fun succeeded() {
        val drivers = value
        val updateNeeded = drivers.any { it.shouldUpdate }
        if (updateNeeded) {
            UpdateDialog(owner.window, true).showDialog()
        } else {
            QuickTourDialog(owner, QuickTour(QuickTourType.QuickTour, false))
        }
    }

    override fun call(): MutableList<DriverVersions> {
        return checkUpdates()
    }
}
