/*
 * Covers the Dataverse database type in two ways. BaseSchemaImporter.forDbms hands out a
 * DataverseImporter, which still imports a plain PostgreSQL or MariaDB schema with its columns,
 * lengths, primary keys and foreign keys. A Dataverse connector builds an asterixdb JDBC URL, and
 * connecting without a driver ends in an SQLException. Each test cleans up in finally, either
 * dropping its tables or taking its connector out of ConnectorManager's list.
 */
package unnamed

import com.alravia.dbschema.schema.ConnectorManager
import com.alravia.dbschema.schema.Project
import java.sql.SQLException
import javafx.scene.Scene
import javafx.scene.layout.Pane
import org.junit.jupiter.api.Assertions.assertEquals
import org.junit.jupiter.api.Assertions.assertTrue
import org.junit.jupiter.api.Test
import org.junit.jupiter.api.assertThrows

/** Needs the PostgreSQL and MariaDB servers of .ci/databases.sh (PG_TEST_PORT, MARIADB_TEST_PORT). */
class DataverseImportTest {

    @Test
    fun theDataverseImporterFallsBackToTheBaseImportWhereItsMetadataQueriesFail() {
        // One importer instance serves both servers in the loop.
        val importer = BaseSchemaImporter.forDbms("Dataverse")
        assertTrue(importer is DataverseImporter)
        for ((dbms, port) in listOf("PostgreSQL" to "PG_TEST_PORT", "MariaDb" to "MARIADB_TEST_PORT")) {
            val connector = testConnector(dbms, port, "test")
            val schemaName = if (dbms == "PostgreSQL") "dt_dv" else "shop"
            connector.connect().use { c ->
                c.createStatement().use { st ->
                    if (dbms == "PostgreSQL") st.execute("create schema dt_dv")
                    st.execute("create table $schemaName.dt_author (id int primary key, name varchar(30) not null)")
                    st.execute("create table $schemaName.dt_book (id int primary key, author_id int references $schemaName.dt_author (id), title varchar(80))")
                }
            }
            try {
                // The Project is typed Dataverse though the server is PostgreSQL or MariaDB, so
                // the checks below show the import still yields the full structure.
                val project = Project("dataverse", "Dataverse")
                connector.startEnvoy("Import").use { importer.importSchemas(ProgressMonitor(project, it), listOf(schemaName)) }
                val schema = project.getSchema(schemaName)!!
                val book = schema.getTable("dt_book")!!
                // Columns must keep their declared order, and the varchar(80) length must reach
                // the model.
                assertEquals(listOf("id", "author_id", "title"), book.getColumns().map { it.name })
                assertEquals(80, book.getColumns().getByName("title")!!.length)
                assertEquals(listOf("id"), book.primaryKey!!.columns.map { it.name })
                val fk = book.foreignKeys.single()
                assertEquals(schema.getTable("dt_author"), fk.targetEntity)
                // The foreign key must point at the imported dt_author table object itself and
                // list author_id as its source.
                assertEquals(listOf("author_id"), fk.sourceAttributes.map { it.name })
            } finally {
                connector.connect().use { c ->
                    c.createStatement().use { st ->
                        if (dbms == "PostgreSQL") st.execute("drop schema dt_dv cascade")
                        else st.execute("drop table if exists shop.dt_book, shop.dt_author")
                    }
                }
            }
        }
    }

    @Test
    fun aDataverseConnectionIsOfferedAndItsConnectGoesToTheDataverseDriver() {
        startFx()
        assertTrue("Dataverse" in DriverTypes.getNames())
        val connector = ConnectorManager.createConnector("dt_dataverse", "Dataverse", null, null, null, "127.0.0.1", 19002, "Default", "tester", false)
        // The connector joins ConnectorManager's shared list, so the finally removes it, casting
        // that list to MutableList to do so.
        try {
            // Host, port and database from createConnector make up the URL.
            assertEquals("jdbc:asterixdb://127.0.0.1:19002/Default", connector.url)
            val task = fx { ConnectTask(Scene(Pane()), MessageBundle(SceneActions::class, this), Project("dt_dataverse", "Dataverse"), connector) }
            // call() runs the connect task directly on the test thread. With no Dataverse driver
            // it must fail with an SQLException that names the type.
            val e = assertThrows<SQLException> { task.call() }
            assertTrue(e.message!!.contains("No JDBC driver found for Dataverse"), e.message)
        } finally {
            (ConnectorManager.getConnectors("Dataverse") as MutableList).remove(connector)
        }
    }
}
