package unnamed

/**
 * Connects with the connector of the dialog; on success it closes the dialog with the connector when
 * [closeOnSuccess], else it tells that the connection works.
 */
class ConnectorTask(private val dialog: ConnectorDialog, private val closeOnSuccess: Boolean, racetrackProgress: Boolean) :
    ConnectBaseTask(dialog, dialog.connector, null, racetrackProgress) {

    override fun succeeded() {
        super.succeeded()
        if (closeOnSuccess) {
            dialog.result = dialog.connector
            dialog.close()
        } else {
            dialog.rx.showMessage(dialog.dialogPane.scene, "Test Succeed")
        }
    }
}
