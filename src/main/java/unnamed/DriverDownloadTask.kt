/*
 * Downloads the JDBC driver for the connector dialog's DBMS, then selects that driver and runs a
 * ConnectorTask. On failure it logs the error and warns if any cause in the chain is an
 * UnknownHostException. It then offers to retry, to add a driver, or to contact support.
 */
package unnamed

import java.net.UnknownHostException

import javafx.scene.control.ButtonBar

internal class DriverDownloadTask(private val owner: ConnectorDialog) : DownloadTask(owner.connector.dbId) {
    override fun succeeded() {
        owner.selectDriver(owner.connector.dbId)
        owner.rx.runTask(ConnectorTask(owner, false, false))
    }

    override fun failed() {
        super.failed()
        ConnectorDialog.logger.d(exception) { "Error downloading the " + owner.connector.dbId + " JDBC driver" }
        // Walks the whole cause chain, so a wrapper exception whose cause is an
        // UnknownHostException still sets hostError.
        var current: Throwable? = exception
        var hostError: Throwable? = null
        while (true) {
            if (current == null) {
                hostError = null
                break
            }
            if (current is UnknownHostException) {
                hostError = current
                break
            }
            current = current.cause
        }
        if (hostError != null) {
            owner.showError("unknownHostException")
        }
        // YES starts a fresh download task, NO calls addDriver, APPLY opens the support dialog,
        // and any other button does nothing.
        when (owner.showOptionsDialog(
            "retryDownloadDialog",
            exception.localizedMessage,
            jarName(),
            downloadUrl().toString()
        )
            .buttonData) {
            ButtonBar.ButtonData.YES -> owner.rx.runTask(DriverDownloadTask(owner))
            ButtonBar.ButtonData.NO -> owner.addDriver()
            ButtonBar.ButtonData.APPLY -> ContactSupportDialog(
                ownerOf(owner)?.window
            ).showDialog()

            else -> {}
        }
    }
}
