/*
 * Drives two project-window features against the PostgreSQL server on PG_TEST_PORT, skipping each
 * test when the variable is missing. The first starts connect from the window and answers its
 * dialogs in turn, a connection picker, a password dialog and a schema-mapping dialog, then checks
 * that the chosen connector is set and that the project's schema sales maps to public. The second
 * runs ImportDataTask directly on a CSV file, once with matching columns and once with none, and
 * drops the table afterwards.
 */
package unnamed

import com.alravia.dbschema.schema.Connector
import com.alravia.dbschema.schema.ConnectorManager
import com.alravia.dbschema.schema.Project
import javafx.application.Platform
import javafx.scene.control.Button
import javafx.scene.control.ButtonType
import javafx.scene.control.DialogPane
import javafx.scene.control.ListView
import javafx.scene.control.TextField
import javafx.stage.Stage
import javafx.stage.Window
import org.junit.jupiter.api.Assertions.assertEquals
import org.junit.jupiter.api.Assertions.assertSame
import org.junit.jupiter.api.Assumptions.assumeTrue
import org.junit.jupiter.api.Test

/** The project window's actions as a user reaches them, under Xvfb. */
class ProjectJoinsTest {

    /**
     * Up to 200 tries 100 ms apart, so about 20 seconds before error throws.
     */
    private fun waitForDialog(test: (DialogPane) -> Boolean): DialogPane {
        repeat(200) {
            // Only Stage windows are looked at; the isShowing check skips dialogs already answered
            // but not yet gone.
            fx { Window.getWindows().mapNotNull { (it as? Stage)?.scene?.root as? DialogPane }.firstOrNull { it.scene.window.isShowing && test(it) } }?.let { return it }
            Thread.sleep(100)
        }
        error("no dialog")
    }

    private fun ok(pane: DialogPane) = fx { (pane.lookupButton(ButtonType.OK) as Button).fire() }

    /** A project whose schema is named apart from the database's connects from its window and maps the schema. */
    @Test
    fun connectFromTheProjectWindowMapsTheSchemas() {
        val port = System.getenv("PG_TEST_PORT")
        assumeTrue(port != null, "PG_TEST_PORT is not set")
        startFx()
        val connector = ConnectorManager.createConnector("joins-map", "PostgreSQL", null, null, null, "127.0.0.1", port!!.toInt(), "shop", "tester", false)
            .also { it.password = "tester-pw"; it.mapping.loadFromString("sales_old=public") }
        val workspace = fx { Workspace2(Stage(), Project("shop", "PostgreSQL").also { it.createSchema("sales") }).also { (it.window as Stage).show() } }
        // Posted with runLater rather than run in fx, so this thread is free to poll for and
        // answer the dialogs connect opens.
        Platform.runLater { workspace.connect() }
        val picker = waitForDialog { it.lookup(".list-view") != null }
        fx {
            @Suppress("UNCHECKED_CAST")
            (picker.lookupAll(".list-view").last() as ListView<Any>).selectionModel.select(connector)
        }
        ok(picker)
        // The password dialog is accepted as it stands; the connector's password is set above.
        ok(waitForDialog { it.lookup(".password-field") != null })
        // The mapping dialog is told apart as the one with a text field and no password field.
        val mapping = waitForDialog { it.lookup(".password-field") == null && it.lookup(".text-field") != null }
        fx { (mapping.lookup(".text-field") as TextField).text = "public" }
        ok(mapping)
        // Waits up to ten seconds for the connector to be set after the last dialog.
        repeat(100) { if (fx { workspace.connector } == null) Thread.sleep(100) }
        assertSame(connector, fx { workspace.connector })
        assertEquals("public", connector.mapping.get("sales"))
        fx { Window.getWindows().filterIsInstance<Stage>().forEach { it.close() } }
    }

    /** Import Data's task loads a CSV file into the chosen table; a file whose columns fit none of the table's fails with the program's message. */
    @Test
    fun importDataLoadsTheFileIntoTheTable() {
        val port = System.getenv("PG_TEST_PORT")
        assumeTrue(port != null, "PG_TEST_PORT is not set")
        startFx()
        val connector = ConnectorManager.createConnector("joins-import", "PostgreSQL", null, null, null, "127.0.0.1", port!!.toInt(), "shop", "tester", false)
            .also { it.password = "tester-pw" }
        val dir = java.nio.file.Files.createTempDirectory("joins")
        // Each call overwrites the same items.csv, so the second import reads only the new text.
        fun csv(text: String) = dir.resolve("items.csv").toFile().apply { writeText(text) }
        // The table is recreated empty, so the rows checked below come only from the import.
        connector.startEnvoy("test").use { it.connection.createStatement().use { s -> s.execute("DROP TABLE IF EXISTS joins_items"); s.execute("CREATE TABLE joins_items (id INT, name VARCHAR(20))") } }
        try {
            val workspace = fx { Workspace2(Stage(), Project("shop", "PostgreSQL")).also { it.connector = connector } }
            // run() executes the task on this thread; get() then returns its stats, or throws when
            // it failed.
            val stats = ImportDataTask(workspace, connector, csv("id,name\n1,pen\n2,ink\n"), "public.joins_items").also { it.run() }.get()
            // Both data rows after the header line were inserted.
            assertEquals(2, stats.succeeded)
            assertEquals(listOf("1 pen", "2 ink"), connector.startEnvoy("test").use { e ->
                e.executeQuery("SELECT id, name FROM joins_items ORDER BY id").use { rs -> generateSequence { if (rs.next()) "${rs.getInt(1)} ${rs.getString(2)}" else null }.toList() }
            })
            val failed = ImportDataTask(workspace, connector, csv("sku,title\n9,cap\n"), "public.joins_items").also { it.run() }
            // get wraps the task's failure in an ExecutionException, and its cause carries the
            // program's message.
            assertEquals("No column of the file matches a column of public.joins_items", org.junit.jupiter.api.Assertions.assertThrows(java.util.concurrent.ExecutionException::class.java) { failed.get() }.cause!!.message)
            fx { Window.getWindows().filterIsInstance<Stage>().forEach { it.close() } }
        } finally {
            // Dropped in finally, so a failed assertion still leaves no table behind.
            connector.startEnvoy("test").use { it.connection.createStatement().use { s -> s.execute("DROP TABLE joins_items") } }
        }
    }
}
