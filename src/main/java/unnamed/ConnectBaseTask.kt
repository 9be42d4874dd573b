package unnamed

import com.alravia.dbschema.dbms.Dbms
import com.alravia.dbschema.schema.Connector
import java.util.Properties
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

    /** The values of the scope's field, listed in the background. */
    private var values: List<String> = emptyList()

    /**
     * With a scope, also lists its values: the database names of the server (the DBMS's query, else the driver's
     * catalogs), or for an URL parameter the choices the driver offers for the property of that name.
     */
    override fun call(): String {
        if (scope != null && scope != ParamScope.db) {
            val name = taskConnector.driverUrl?.getParamLabel(scope)
            val driver = DriverTypes.getOrCreate(taskConnector.dbId).findDriverEntry(taskConnector)?.driver ?: return ""
            values = driver.getPropertyInfo(taskConnector.url, Properties())
                .firstOrNull { it.name.equals(name, true) }?.choices?.toList() ?: emptyList()
            return ""
        }
        return taskConnector.startEnvoy("Connect").use { executor ->
            val md = executor.metaData
            if (scope == ParamScope.db) {
                val query = Dbms.get(taskConnector.dbId).listDatabasesQuery.value()
                values = (if (query != null) executor.executeQuery(query) else md.catalogs).use { rs ->
                    generateSequence { if (rs.next()) rs.getString(1) else null }.toList()
                }
            }
            "${md.databaseProductName} ${md.databaseProductVersion}"
        }
    }

    fun loadValues(scope: ParamScope): List<String> = if (scope == this.scope) values else emptyList()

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
