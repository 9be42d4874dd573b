package unnamed

import com.alravia.dbschema.schema.Connector
import javafx.concurrent.Task
import javafx.scene.control.ButtonType

/**
 * Connects with the connector as the dialog filled it; the value is the database product and version. A failure
 * shows the error with the advice of the DBMS in the dialog.
 */
open class ConnectBaseTask(
    private val connectorDialog: ConnectorDialog,
    private val taskConnector: Connector,
    private val scope: ParamScope?,
    private val racetrackProgress: Boolean
) : Task<String>() {

    override fun call(): String = taskConnector.startEnvoy("Connect").use { executor ->
        val md = executor.metaData
        "${md.databaseProductName} ${md.databaseProductVersion}"
    }

    override fun running() {
        connectorDialog.setBusy(true)
    }

    override fun succeeded() {
        connectorDialog.setBusy(false)
    }

    /**
     * Without a driver jar for the connector's type, a download of the driver is offered instead of the error.
     */
    override fun failed() {
        connectorDialog.setBusy(false)
        if (DriverTypes.getOrCreate(taskConnector.dbId).getJars().isEmpty()
            && connectorDialog.rx.ask(connectorDialog.dialogPane.scene, "downloadDriver") == ButtonType.YES) {
            connectorDialog.rx.runTask(DriverDownloadTask(connectorDialog))
        } else {
            connectorDialog.showError(exception)
        }
    }
}
