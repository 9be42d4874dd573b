package unnamed

import com.alravia.dbschema.dbms.Dbms
import com.alravia.dbschema.schema.Connector
import com.alravia.dbschema.schema.ConnectorManager
import javafx.scene.Scene
import javafx.scene.control.ButtonType
import javafx.scene.control.ListView
import javafx.scene.layout.GridPane

/**
 * The first step of a connect: the DBMS, then one of its saved connectors or a new one.
 */
class DbmsPickerDialog(scene: Scene, dbms: String?) : BaseDialog(scene.window), ConnectionList {

    private val dbmsList = ListView<String>().apply {
        items.setAll(DriverTypes.getNames().sorted().filter { it != "LogicalDesign" })
        selectionModel.select(dbms ?: featuredDbms().first())
        setOnMouseClicked(DoubleClickHandler2(this@DbmsPickerDialog))
        setCellFactory { DbmsListCell() }
    }
    /** A new connection (null) first, then the saved connectors of the DBMS. */
    private val connectorList = ListView<Any?>().apply {
        setCellFactory { ConnectorListCell() }
        setOnMouseClicked(ConnectionDoubleClickHandler(this@DbmsPickerDialog))
    }

    init {
        dbmsList.selectionModel.selectedItemProperty().addListener { _, _, d -> showConnectors(d) }
        showConnectors(dbmsList.selectionModel.selectedItem)
        setResultConverter { if (it == ButtonType.OK) picked() else null }
    }

    private fun showConnectors(dbms: String?) {
        connectorList.items.setAll(listOf<Any?>(null) + (dbms?.let { ConnectorManager.getConnectors(it) } ?: emptyList()))
        connectorList.selectionModel.selectFirst()
    }

    private fun picked(): PickedItem? =
        dbmsList.selectionModel.selectedItem?.let { PickedItem(it, connectorList.selectionModel.selectedItem as? Connector) }

    override fun createContentPane() = GridPane().withGridPadding(10.0).withGridGaps(10.0, 10.0).withColumns("-2,-2")
        .addNode(rx.createLabel("dbms"), "0,0,l,c").addNode(rx.createLabel("connection"), "1,0,l,c")
        .addNode(dbmsList, "0,1,f,f").addNode(connectorList, "1,1,f,f")

    override fun apply(): DialogResult = if (picked() == null) DialogResult.DO_NOT_CLOSE else DialogResult.CLOSE

    /** A double click on a connection goes on to its connection dialog. */
    override fun editConnection() = next()

    /** Closes with the selected DBMS, as OK does. */
    fun next() {
        if (picked() != null) {
            result = picked()
            close()
        }
    }

    companion object {
        private val defaultPorts = mapOf("postgresql" to 5432, "mysql" to 3306, "mariadb" to 3306)

        /** The DBMS listed first and shown larger. */
        @JvmStatic
        fun featuredDbms(): List<String> = listOf("PostgreSQL", "MySql", "MariaDb")

        @JvmStatic
        fun defaultPort(dbms: String): Int = defaultPorts[Dbms.get(dbms).dbId.lowercase()] ?: 0
    }
}
