/*
 * Tests the Management Dashboard and its database bridge against a live PostgreSQL server whose
 * port comes from PG_TEST_PORT; without that variable each test is skipped through an assumption
 * instead of failing. The first test writes a plugin HTML page into the data folder, opens a
 * project window, docks the dashboard and polls the page's script until its query result appears.
 * The second calls AiDashboardConnection directly to check the row cap, the error reply for bad
 * SQL and the reply when there is no connector.
 */
package unnamed

import com.alravia.dbschema.ai.engine.AiDashboardConnection
import com.alravia.dbschema.schema.Connector
import com.alravia.dbschema.schema.ConnectorManager
import com.alravia.dbschema.schema.Project
import javafx.scene.web.WebView
import javafx.stage.Stage
import org.junit.jupiter.api.Assertions.assertEquals
import org.junit.jupiter.api.Assertions.assertTrue
import org.junit.jupiter.api.Assumptions.assumeTrue
import org.junit.jupiter.api.Test
import java.nio.file.Files

/**
 * Needs the PostgreSQL server of .ci/databases.sh (PG_TEST_PORT).
 */
class ManagementDashboardTest {

    /**
     * assumeTrue ends the test as skipped when the port is missing, so the !! below only runs on a
     * set variable; a value that is not a number still throws in toInt.
     */
    private fun connector(): Connector {
        val port = System.getenv("PG_TEST_PORT")
        assumeTrue(port != null, "PG_TEST_PORT is not set")
        return ConnectorManager.createConnector("test", "PostgreSQL", null, null, null, "127.0.0.1", port!!.toInt(), "shop", "tester", false)
            .also { it.password = "tester-pw" }
    }

    @Test
    fun `the project window's Management Dashboard docks the plugin page, which queries the database through window db`() {
        val connector = connector()
        // The page has to exist before managementDashboard() runs; the folder name is the same
        // PostgreSQL id the project is created with.
        val plugins = AppPaths.dataDir().resolve("Plugins/PostgreSQL")
        Files.createDirectories(plugins)
        // onDbReady receives the db object; the query's JSON is kept on window.lastResult so the
        // test can read it back through executeScript.
        Files.writeString(plugins.resolve("tables.html"), """
            <div id="out"></div>
            <script>
            window.onDbReady = function (db) {
                window.lastResult = db.query("select table_name, table_type from information_schema.tables where table_schema = 'public' and table_name in ('customers', 'orders', 'customer_orders') order by table_name");
                renderTable('out', window.lastResult);
            };
            </script>
        """.trimIndent())

        startFx()
        val pane = fx {
            val workspace = Workspace2(Stage(), Project("shop", "PostgreSQL"))
            workspace.connector = connector
            (workspace.window as Stage).show()
            workspace.managementDashboard()
            workspace.getLayout().findNodes(ManagementDashboardPane::class.java).single()
        }
        val webView = fx { pane.lookup(".web-view") as WebView }
        var result: Any? = null
        // Polls every 200 ms for up to 30 seconds, because the page loads and queries on its own
        // schedule; result stays null while lastResult is unset.
        val deadline = System.currentTimeMillis() + 30_000
        while (result == null && System.currentTimeMillis() < deadline) {
            Thread.sleep(200)
            result = fx { webView.engine.executeScript("window.lastResult ? JSON.stringify(window.lastResult) : null") }
        }
        assertEquals("""{"columns":["table_name","table_type"],"rows":[["customer_orders","VIEW"],["customers","BASE TABLE"],["orders","BASE TABLE"]]}""", result)
        // The three result rows give four tr elements in #out, so renderTable writes one row
        // beyond the data.
        assertEquals(4, fx { webView.engine.executeScript("document.querySelectorAll('#out tr').length") })
    }

    @Test
    fun `a query answers at most 500 rows and failures come back as an error`() {
        val connection = AiDashboardConnection(connector())
        // generate_series yields 501 rows, one more than the cap, so the reply holds rows 1 to 500
        // and ends with truncated set to true.
        val big = connection.query("select g from generate_series(1, 501) g")
        assertTrue(big.startsWith("""{"columns":["g"],"rows":[[1],[2],"""), big)
        assertTrue(big.endsWith("""[500]],"truncated":true}"""), big)
        // The server's own error text is passed through in the error field, so only its start is
        // compared.
        assertTrue(connection.query("select * from no_such_table").startsWith("""{"error":"ERROR: relation \"no_such_table\" does not exist"""))
        // With a null connector no query is sent and a fixed message comes back as JSON.
        assertEquals("""{"error":"No active database connection. Please connect to a database first."}""", AiDashboardConnection(null).query("select 1"))
    }
}
