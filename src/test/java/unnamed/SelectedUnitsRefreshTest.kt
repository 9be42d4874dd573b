/*
 * Imports the public schema and selects that schema's node in the workspace's unit tree. It then
 * creates a table and runs Refresh from Database with that selection in place. It polls for the
 * dialog by window title, presses Refresh and waits for the result list under one 20-second
 * deadline shared by both waits. The list must name exactly the one new table. Whatever the
 * outcome, the finally block drops the table and hides the workspace.
 */
package unnamed

import com.alravia.dbschema.schema.Project
import javafx.application.Platform
import javafx.scene.control.Button
import javafx.scene.control.DialogPane
import javafx.scene.control.ListView
import javafx.stage.Stage
import javafx.stage.Window
import org.junit.jupiter.api.Assertions.assertEquals
import org.junit.jupiter.api.Assertions.assertTrue
import org.junit.jupiter.api.Test

/** Needs the PostgreSQL server of .ci/databases.sh (PG_TEST_PORT); runs under Xvfb. */
class SelectedUnitsRefreshTest {

    @Test
    fun refreshingTheSelectedSchemaPicksUpATableCreatedMeanwhile() {
        startFx()
        val connector = testConnector("PostgreSQL", "PG_TEST_PORT", "test")
        val project = Project("shop", "PostgreSQL")
        connector.startEnvoy("Import").use { BaseSchemaImporter("PostgreSQL").importSchemas(ProgressMonitor(project, it), listOf("public")) }
        val schema = project.getSchema("public")!!
        val workspace = fx { ProjectOpener(project).open(null, false).also { it.connector = connector } }
        // The schema's node is found among the tree root's direct children by its value, so the
        // refresh starts from a selected schema.
        fx { workspace.getUnitTree().getTree().let { tree -> tree.selectionModel.select(tree.root.children.first { it.value == schema }) } }
        connector.connect().use { it.createStatement().execute("create table rs_selected_new (id int primary key)") }
        try {
            Platform.runLater { workspace.refreshFromDatabase() }
            val end = System.currentTimeMillis() + 20_000
            var pane: DialogPane? = null
            while (pane == null) {
                assertTrue(System.currentTimeMillis() < end, "no refresh dialog")
                Thread.sleep(50)
                pane = fx { Window.getWindows().filter { (it as? Stage)?.title == "Refresh from Database" }.firstNotNullOfOrNull { it.scene?.root as? DialogPane } }
            }
            fx { pane.buttonTypes.map { pane.lookupButton(it) as Button }.first { it.text == "Refresh" }.fire() }
            val list = fx { pane.lookup(".list-view") as ListView<*> }
            // The list stays empty while the refresh runs, so this loop ends once results arrive
            // or the shared deadline fails the test.
            while (fx { list.items.isEmpty() }) {
                assertTrue(System.currentTimeMillis() < end, "the refresh does not end")
                Thread.sleep(50)
            }
            assertEquals(listOf("public.rs_selected_new added"), fx { list.items.toList() })
            fx { (pane.scene.window as Stage).close() }
        } finally {
            connector.connect().use { it.createStatement().execute("drop table if exists rs_selected_new") }
            fx { workspace.window.hide() }
        }
    }
}
