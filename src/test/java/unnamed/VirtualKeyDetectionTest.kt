/*
 * Two end-to-end tests run virtual foreign key detection through its UI against the PostgreSQL
 * test database. Detection takes the statements to analyse from the query stored in the
 * dbms.PostgreSQL.listExecutedSelects setting, so each test sets that query and puts it back to
 * null in its finally block. The first test creates two unlinked tables, imports them, and opens
 * the detection dialog from the schema's context menu. It then adds the one suggestion and checks
 * the resulting key in both the model and the diagram. The second points the setting at a missing
 * table and waits for the error dialog that names it.
 */
package unnamed

import com.alravia.dbschema.config.system.Configuration
import com.alravia.dbschema.schema.Project
import com.alravia.dbschema.schema.Table
import com.alravia.dbschema.schema.VirtualForeignKeySuggestion
import javafx.scene.control.Button
import javafx.scene.control.ContextMenu
import javafx.scene.control.ListView
import javafx.stage.Stage
import javafx.stage.Window
import org.junit.jupiter.api.Assertions.assertEquals
import org.junit.jupiter.api.Assertions.assertTrue
import org.junit.jupiter.api.Test

/** Needs the PostgreSQL server of .ci/databases.sh (PG_TEST_PORT); runs under Xvfb. */
class VirtualKeyDetectionTest {

    @Test
    fun aJoinWithoutForeignKeyBecomesAVirtualForeignKeyOfTheProject() {
        startFx()
        val connector = testConnector("PostgreSQL", "PG_TEST_PORT", "test")
        val setting = Configuration.Value("dbms.PostgreSQL.listExecutedSelects")
        connector.connect().use { c ->
            c.createStatement().use { st ->
                st.execute("create schema dt_vk")
                st.execute("create table dt_vk.dt_customer (id int primary key, name varchar(30))")
                st.execute("create table dt_vk.dt_order (id int primary key, customer_id int, total int)")
            }
        }
        // the statements "executed": one join without a foreign key, one query without a join
        setting.setValue("SELECT 'select o.total, c.name from dt_vk.dt_order o join dt_vk.dt_customer c on o.customer_id = c.id' UNION ALL SELECT 'select 1'")
        try {
            val project = Project("shop", "PostgreSQL")
            // Only dt_vk is imported, so the project holds just the two tables created above.
            connector.startEnvoy("Import").use { BaseSchemaImporter("PostgreSQL").importSchemas(ProgressMonitor(project, it), listOf("dt_vk")) }
            val schema = project.getSchema("dt_vk")!!
            val workspace = fx { ProjectOpener(project).open(null, false).also { it.connector = connector } }
            fx {
                val menu = ContextMenu()
                UnitContextMenu.fill(workspace, null, menu, listOf(schema))
                // The menu entry is found by its visible label, so renaming the label breaks this
                // lookup.
                menu.items.first { it.text == "Detect Virtual Foreign Keys..." }.fire()
            }
            // The dialog is looked up right after the menu action, so that action must already
            // have shown it; otherwise Kotlin's first throws NoSuchElementException.
            val stage = fx { Window.getWindows().first { (it as? Stage)?.title == "Virtual Foreign Keys" } }
            @Suppress("UNCHECKED_CAST")
            val list = fx { stage.scene.root.lookup(".list-view") as ListView<VirtualForeignKeySuggestion> }
            // The list can fill after the dialog opens, so the test polls it every 50 ms and fails
            // with "no suggestion" once 20 s have passed.
            val end = System.currentTimeMillis() + 20_000
            while (fx { list.items.isEmpty() }) {
                assertTrue(System.currentTimeMillis() < end, "no suggestion")
                Thread.sleep(50)
            }
            // The join condition o.customer_id = c.id gives dt_order.customer_id → dt_customer.id.
            // The "select 1" row has no join and adds nothing, so the list holds exactly one
            // entry.
            assertEquals(listOf("dt_order.customer_id \u2192 dt_customer.id"), fx { list.items.map { it.toString() } })
            fx { (stage.scene.root.lookupAll(".button").first { (it as Button).text == "Add Chosen as Virtual Foreign Keys" } as Button).fire() }
            // dt_order was created without a foreign key, so single() finds only the added virtual
            // key; it throws if there are zero or several.
            val fk = (schema.getTable("dt_order") as Table).foreignKeys.single()
            assertTrue(fk.isVirtual)
            assertEquals(schema.getTable("dt_customer"), fk.targetEntity)
            assertTrue(fx { workspace.getDiagram()!!.routing.routes.keys.contains(fk) }, "the virtual key is drawn in the diagram")
            // The windows are copied first because hiding a window removes it from the live
            // getWindows list.
            fx { Window.getWindows().toList().forEach { it.hide() } }
        } finally {
            setting.setValue(null)
            // cascade also drops both tables, so the next run's "create schema dt_vk" does not
            // fail.
            connector.connect().use { c -> c.createStatement().use { it.execute("drop schema dt_vk cascade") } }
        }
    }

    @Test
    fun aListingTheDatabaseRefusesIsReportedWithTheSetting() {
        startFx()
        val connector = testConnector("PostgreSQL", "PG_TEST_PORT", "test")
        val setting = Configuration.Value("dbms.PostgreSQL.listExecutedSelects")
        // The table does not exist, so the listing query fails inside the database.
        setting.setValue("SELECT query FROM dt_no_such_listing")
        try {
            // This project has no imported schema; detection is started straight from the view,
            // without going through the context menu.
            val workspace = fx { ProjectOpener(Project("shop", "PostgreSQL")).open(null, false).also { it.connector = connector } }
            fx { ReverseEngineerView(workspace).detect() }
            val end = System.currentTimeMillis() + 20_000
            // Returns the content text of the first dialog that mentions the missing table, or
            // null while no such dialog is shown.
            fun error() = fx { Window.getWindows().firstNotNullOfOrNull { (it.scene?.root as? javafx.scene.control.DialogPane)?.contentText?.takeIf { t -> "dt_no_such_listing" in t } } }
            while (error() == null) {
                assertTrue(System.currentTimeMillis() < end, "no error shown")
                Thread.sleep(50)
            }
            // Passing error() as the failure message shows the actual text if the prefix does not
            // match.
            assertTrue(error()!!.startsWith("Error executing statistic query"), error())
            fx { Window.getWindows().toList().forEach { it.hide() } }
        } finally {
            setting.setValue(null)
        }
    }
}
