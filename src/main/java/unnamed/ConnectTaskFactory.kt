/*
 * Runs the connect flow as two modal steps: first a DBMS picker, then a connector dialog seeded
 * from the pick, and builds a ConnectTask for the connector that comes back. If either dialog
 * returns null, for example because it was cancelled, the method returns null, so callers must
 * check the result before running it.
 */
package unnamed

import com.alravia.dbschema.schema.Connector
import com.alravia.dbschema.schema.Project
import javafx.concurrent.Task
import javafx.scene.Scene
import java.util.Optional

object ConnectTaskFactory {
    @JvmStatic
    fun createConnectTask(scene: Scene, messageBundle: MessageBundle, dbms: String?): Task<*>? {
        val optional = Optional.ofNullable(DbmsPickerDialog(scene, dbms).showDialog())
        if (optional.isPresent) {
            val picked = optional.get() as PickedItem
            // A connector already selected in the picker takes priority over the picked item's
            // default connector.
            val connectorResult = if (picked.selectedConnector() == null) Optional.ofNullable(ConnectorDialog(scene, picked.defaultConnector())
                .showDialog()) else Optional.ofNullable(ConnectorDialog(scene, picked.selectedConnector()!!).showDialog())
            if (connectorResult.isPresent) {
                val connector = connectorResult.get() as Connector
                val project = Project(connector.dbId, connector.dbId)
                connector.learnDbmsIfRequired()
                return ConnectTask(scene, messageBundle, project, connector)
            }
        }
        return null
    }
}
