/*
 * Builds a model through the unit tree's context menu and checks what the project holds and what a
 * saved project file keeps. run fills a fresh ContextMenu for the given units and fires the item
 * whose text is the message for a key. Dialogs those items open are answered by blocks queued
 * beforehand with answer. The second test commits keys set this way and compares again, expecting
 * no differences.
 */
package unnamed

import com.alravia.dbschema.schema.Column
import com.alravia.dbschema.schema.Project
import com.alravia.dbschema.schema.Table
import com.alravia.dbschema.schema.store.ProjectLoader
import javafx.application.Platform
import javafx.scene.control.Button
import javafx.scene.control.ButtonType
import javafx.scene.control.ComboBox
import javafx.scene.control.ContextMenu
import javafx.scene.control.DialogPane
import javafx.scene.control.TextField
import javafx.stage.Stage
import javafx.stage.Window
import org.junit.jupiter.api.Assertions.assertEquals
import org.junit.jupiter.api.Assertions.assertTrue
import org.junit.jupiter.api.Test
import org.junit.jupiter.api.io.TempDir
import org.junit.jupiter.params.ParameterizedTest
import org.junit.jupiter.params.provider.CsvSource
import java.io.File

class UnitEditingTest {

    companion object {
        /**
         * The FX toolkit is started once for the whole class.
         */
        @org.junit.jupiter.api.BeforeAll
        @JvmStatic
        fun start() = startFx()
    }

    @TempDir
    lateinit var dir: File

    /** Runs [block] on the dialog that the next menu action shows, while it waits for an answer. */
    private fun answer(block: (DialogPane) -> Unit): Unit = Platform.runLater {
        // The newest window whose root is a DialogPane is the dialog the action opened.
        val pane = Window.getWindows().reversed().firstNotNullOfOrNull { it.scene?.root as? DialogPane }
        // Until that dialog is open the block posts itself to the FX queue again. Queued before
        // the menu action, it keeps going around until the action's dialog opens and waits for an
        // answer, and then runs on the open dialog.
        if (pane == null) answer(block) else block(pane)
    }

    private fun DialogPane.ok() = (lookupButton(ButtonType.OK) as Button).fire()

    /** New Foreign Key... on [column], to the primary key column of [target] picked in its dialog. */
    private fun Workspace2.newForeignKey(column: Column, target: Table) {
        answer { pane ->
            @Suppress("UNCHECKED_CAST")
            val box = pane.lookup(".combo-box") as ComboBox<Column>
            // The target is picked by identity among the box's columns; single fails if the target
            // has none or several.
            box.value = box.items.single { it.entity === target }
            pane.ok()
        }
        fx { run("newForeignKey", column) }
    }

    /**
     * A new menu per call keeps items from an earlier fill out of the lookup.
     */
    private fun Workspace2.run(key: String, vararg units: com.alravia.dbschema.diagram.model.TreeUnit) {
        val menu = ContextMenu()
        UnitContextMenu.fill(this, getDiagram(), menu, units.toList())
        // Items are found by their localized text; single fails if the key matches none or
        // several.
        menu.items.single { it.text == messages().text(key) }.fire()
    }

    @Test
    fun `the tree's context menu makes tables, columns and keys, puts them on a diagram group, and the project keeps them`() {
        val project = Project("model_shop", "PostgreSQL")
        val schema = project.createSchema("public")
        val workspace = fx { Workspace2(Stage(), project).also { (it.window as Stage).show() } }

        for (name in listOf("model_customers", "model_orders")) {
            answer { pane -> pane.lookup(".text-field").let { (it as TextField).text = name }; pane.ok() }
            fx { workspace.run("newTable", schema) }
        }
        val customers = schema.getTable("model_customers")!!
        val orders = schema.getTable("model_orders")!!
        // The first OK below is pressed with the name field still empty.
        answer { pane ->
            pane.ok()
            // An empty name is refused with the program's message and the dialog stays open.
            val alert = Window.getWindows().mapNotNull { it.scene?.root as? DialogPane }.single { it.contentText == workspace.messages().text("emptyName") }
            (alert.lookupButton(ButtonType.OK) as Button).fire()
            (pane.lookup(".text-field") as TextField).text = "id"
            // The second OK goes through with the name id.
            pane.ok()
        }
        // The answer queued above handles this addColumn dialog.
        fx { workspace.run("addColumn", customers) }
        for (name in listOf("id", "customer_id", "total")) {
            answer { pane -> (pane.lookup(".text-field") as TextField).text = name; pane.ok() }
            fx { workspace.run("addColumn", orders) }
        }
        fx { workspace.run("primaryKey", customers.columns.getByName("id")!!) }
        fx { workspace.run("primaryKey", orders.columns.getByName("id")!!) }
        // customer_id is linked to the primary key column of customers.
        workspace.newForeignKey(orders.columns.getByName("customer_id")!!, customers)
        fx { workspace.run("addToDiagram", customers, orders) }
        // Add to Group asks for the group's name.
        answer { pane -> (pane.lookup(".text-field") as TextField).text = "Billing"; pane.ok() }
        fx { workspace.run("addToGroup", orders) }

        assertEquals(listOf("id", "customer_id", "total"), orders.columns.map { it.name })
        assertEquals(listOf("id"), orders.primaryKey!!.columns.map { it.name })
        val fk = orders.foreignKeys.single()
        assertEquals(customers, fk.targetEntity)
        assertEquals(listOf("id"), fk.targetAttributes.map { it.name })

        val file = File(dir, "model_shop.dbs")
        // The file set here is where saveProject writes.
        project.file = file
        fx { workspace.saveProject() }
        // The project is loaded again from disk, so the checks below see only what the file kept.
        val reopened = ProjectLoader.load(file)
        val diagram = reopened.diagrams.single()
        assertEquals(listOf("model_customers", "model_orders"), diagram.depicts.map { it.entity.name })
        // Billing holds only model_orders, the unit it was given.
        assertEquals(listOf("model_orders"), diagram.groups.single { it.name == "Billing" }.depicts.map { it.entity.name })
        assertTrue((reopened.getSchema("public")!!.getTable("model_orders") as Table).foreignKeys.single().targetEntity.name == "model_customers")
        fx { workspace.window.hide() }
    }

    /** Set as Primary Key and New Foreign Key... name the keys as the DBMS does, so a commit's next compare is clean. */
    @ParameterizedTest
    @CsvSource("PostgreSQL, PG_TEST_PORT, public, sync_keys_a_pkey, sync_keys_b_a_id_fkey", "MariaDb, MARIADB_TEST_PORT, shop, primary_0, sync_keys_b_ibfk_1")
    fun keysSetInTheProjectAreCommittedUnderTheDbmsNames(dbms: String, portVariable: String, schemaName: String, primaryKey: String, foreignKey: String) {
        val connector = testConnector(dbms, portVariable, "test")
        sql(connector, "DROP TABLE IF EXISTS sync_keys_b", "DROP TABLE IF EXISTS sync_keys_a")
        try {
            val project = Project("shop", dbms)
            connector.startEnvoy("Import").use { BaseSchemaImporter(dbms).importSchemas(ProgressMonitor(project, it), listOf(schemaName)) }
            // The window is not shown; menu actions only need the workspace.
            val workspace = fx { Workspace2(Stage(), project).also { it.connector = connector } }
            val integer = com.alravia.dbschema.dbms.DbmsTypes.forDbms(dbms).getType("integer")
            // id stays out of any key until the menu sets it.
            val a = project.getSchema(schemaName)!!.createTable("sync_keys_a").apply { createColumn("id", integer) }
            val b = project.getSchema(schemaName)!!.createTable("sync_keys_b").apply { createColumn("id", integer); createColumn("a_id", integer) }
            fx { workspace.run("primaryKey", a.columns.getByName("id")!!) }
            fx { workspace.run("primaryKey", b.columns.getByName("id")!!) }
            workspace.newForeignKey(b.columns.getByName("a_id")!!, a)
            // The keys carry the DBMS's own naming, so the database reads them back under the same
            // names.
            assertEquals(listOf(primaryKey, foreignKey), listOf(a.primaryKey!!.name, b.foreignKeys.single().name))
            // An empty result means the keys committed with the same names and columns that the
            // project holds.
            assertEquals(listOf<Any>(), commitAndCompareAgain(workspace))
        } finally {
            sql(connector, "DROP TABLE IF EXISTS sync_keys_b", "DROP TABLE IF EXISTS sync_keys_a")
        }
    }
}
