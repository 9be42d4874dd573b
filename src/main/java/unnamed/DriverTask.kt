/*
 * Background task that loads the driver version list on a worker thread and, on success, installs
 * it in the dialog's table and refreshes the table. Subclasses override loadItems to act on rows
 * first, then call the base version so the table shows the state after their changes. On failure
 * the error is logged and shown to the user.
 */
package unnamed

import java.net.UnknownHostException
import javafx.collections.FXCollections
import javafx.concurrent.Task

open class DriverTask(val owner: UpdateDialog) : Task<List<DriverVersions>>() {
    protected open fun loadItems(): List<DriverVersions> {
        return DriverCatalog.listDrivers()
    }

    override fun succeeded() {
        owner.table.items = FXCollections.observableList(get())
        owner.rx.refresh()
    }

    override fun failed() {
        val error = exception
        UpdateDialog.logger.d(error)

        // Look for an UnknownHostException anywhere in the cause chain
        var cause: Throwable? = error
        var unknownHost: UnknownHostException? = null
        while (cause != null) {
            if (cause is UnknownHostException) {
                unknownHost = cause
                break
            }
            cause = cause.cause
        }

        val message = if (unknownHost != null)
            unknownHost.toString() + ".\nIf you are behind a corporate proxy, configure it in Edit / Settings"
        else
            error.toString()

        owner.rx.showError(ownerOf(owner), message, error)
    }

    override fun call(): List<DriverVersions> {
        return loadItems()
    }
}
