package unnamed

import com.alravia.dbschema.schema.Connector
import com.alravia.dbschema.schema.ConnectorManager

/**
 * The choice of the DBMS picker: a DBMS, and one of its saved connectors or none.
 */
class PickedItem(val dbms: String, private val connector: Connector?) {

    fun selectedConnector(): Connector? = connector

    /** A new connector to the DBMS on this computer, on its usual port. */
    fun defaultConnector(): Connector = ConnectorManager.createConnector(
        dbms, dbms, null, null, null, "localhost", DbmsPickerDialog.defaultPort(dbms), null, null, false
    )
}
