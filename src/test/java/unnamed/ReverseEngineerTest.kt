/*
 * Reverse-engineers the same shop database from PostgreSQL and MariaDB. It checks what the
 * importer reads: columns, comments, row counts, keys, indexes, foreign keys, check constraints,
 * user types and views. A second test makes connections fail on purpose, once with a wrong
 * password and once one port above the real one, and checks the advice text each failure gives.
 * Every connector comes from one helper that skips the test when the port variable is unset.
 */
package unnamed

import com.alravia.dbschema.schema.Connector
import com.alravia.dbschema.schema.ConnectorManager
import com.alravia.dbschema.schema.Project
import com.alravia.dbschema.schema.Table
import com.alravia.dbschema.schema.View
import java.sql.SQLException
import org.junit.jupiter.api.Assertions.assertEquals
import org.junit.jupiter.api.Assertions.assertThrows
import org.junit.jupiter.api.Assertions.assertTrue
import org.junit.jupiter.api.Assumptions.assumeTrue
import org.junit.jupiter.params.ParameterizedTest
import org.junit.jupiter.params.provider.CsvSource

/**
 * Needs the servers of .ci/databases.sh: PG_TEST_PORT and MARIADB_TEST_PORT give their ports.
 */
class ReverseEngineerTest {

    /**
     * portShift is added to the port read from the environment, e.g. 5432 with shift 1 gives 5433;
     * host, database and user are fixed.
     */
    private fun connector(dbms: String, portVariable: String, password: String = "tester-pw", portShift: Int = 0): Connector {
        val port = System.getenv(portVariable)
        // assumeTrue ends the test as skipped, not failed, when the variable is missing, so the !!
        // below only runs with a port present.
        assumeTrue(port != null, "$portVariable is not set")
        return ConnectorManager.createConnector("test", dbms, null, null, null, "127.0.0.1", port!!.toInt() + portShift, "shop", "tester", false)
            .also { it.password = password }
    }

    @ParameterizedTest
    @CsvSource("PostgreSQL, PG_TEST_PORT, public", "MariaDb, MARIADB_TEST_PORT, shop")
    fun connectAndReverseEngineer(dbms: String, portVariable: String, schemaName: String) {
        val connector = connector(dbms, portVariable)
        val project = Project("shop", dbms)
        connector.startEnvoy("Import").use { executor ->
            BaseSchemaImporter(dbms).importSchemas(ProgressMonitor(project, executor))
        }
        // The schema name differs by DBMS, public for PostgreSQL and the database name shop for
        // MariaDB, which is why the CSV rows pass it in.
        val schema = project.getSchema(schemaName)!!
        val customers: Table = schema.getTable("customers")!!
        val orders: Table = schema.getTable("orders")!!
        assertEquals(listOf("id", "name", "email"), customers.getColumns().map { it.name })
        assertEquals("Who buys", customers.comment)
        assertTrue(customers.rowCount != null, "the estimated row count is read")
        // Only PostgreSQL is expected to carry a schema comment; the MariaDB import must give
        // null.
        assertEquals(if (dbms == "PostgreSQL") "The shop" else null, schema.comment)
        assertTrue(customers.getColumns().getByName("name")!!.isMandatory)
        assertEquals(100, customers.getColumns().getByName("name")!!.length)
        assertEquals(listOf("id"), orders.primaryKey!!.columns.map { it.name })
        assertEquals(listOf("created"), orders.getIndexes().getByName("idx_orders_created")!!.columns.map { it.name })

        val fk = orders.getForeignKeys().getByName("fk_orders_customers")!!
        assertEquals(customers, fk.targetEntity)
        assertEquals(listOf("customer_id"), fk.sourceAttributes.map { it.name })
        assertEquals(listOf("id"), fk.targetAttributes.map { it.name })

        // The check text is matched loosely, allowing any non-word characters such as spaces or
        // brackets between amount and >=.
        assertTrue(Regex("amount\\W*>=").containsMatchIn(orders.getConstraints().getByName("chk_amount")!!.text))

        // User data types are expected only on PostgreSQL; the MariaDB import must give an empty
        // list.
        assertEquals(if (dbms == "PostgreSQL") listOf("positive_amount") else listOf(), schema.getUserDataTypes().map { it.name })

        val view = schema.getViews().getByName("customer_orders") as View
        assertEquals(listOf("name", "amount"), view.getAttributes().map { it.name })
        assertTrue(view.script.contains("join", ignoreCase = true), view.script)
    }

    @ParameterizedTest
    @CsvSource("PostgreSQL, PG_TEST_PORT", "MariaDb, MARIADB_TEST_PORT")
    fun wrongPasswordOrPortShowsTheAdvice(dbms: String, portVariable: String) {
        val wrongPassword = connector(dbms, portVariable, password = "wrong")
        // The failure must surface from startEnvoy as an SQLException, whose advice is then built
        // from it.
        val e = assertThrows(SQLException::class.java) { wrongPassword.startEnvoy("Test") }
        assertTrue(wrongPassword.getPlainMessageAndAdvice(e).contains("refused the user or the password"), wrongPassword.getPlainMessageAndAdvice(e))

        val wrongPort = connector(dbms, portVariable, portShift = 1)
        val e2 = assertThrows(SQLException::class.java) { wrongPort.startEnvoy("Test") }
        val html = wrongPort.getHTMLMessageAndAdvice(e2, null, null, null)
        assertTrue(html.contains("server is running and listens on the port"), html)
        // The HTML advice must name the DBMS in lower case, e.g. postgresql or mariadb.
        assertTrue(html.contains(dbms.lowercase()), html)
    }
}
