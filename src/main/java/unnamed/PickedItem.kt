package unnamed

import com.alravia.dbschema.schema.Connector
import com.alravia.dbschema.schema.ConnectorManager

/**
 * The choice of the DBMS picker: a DBMS, and one of its saved connectors or none.
 */
class PickedItem(val dbms: String, private val connector: Connector?) {

    fun selectedConnector(): Connector? = connector

    /** A new connector to the DBMS on this computer, on its usual port, named apart from the saved ones. */
    fun defaultConnector(): Connector = ConnectorManager.createConnector(
        generateSequence(1) { it + 1 }.map { if (it == 1) dbms else "$dbms $it" }.first { ConnectorManager.getConnector(dbms, it) == null },
        dbms, null, null, null, "localhost", DbmsPickerDialog.defaultPort(dbms), null, null, false
    )
}
