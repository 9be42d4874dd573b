/*
 * Covers diagram groups and the Reopen menus of a Workspace2 window. Each test builds a one-table
 * project and changes it through a dialog, a menu or model calls. It then compares the tree, the
 * open views, or the project read back after a save. reopen writes the project to XML in memory
 * and loads it again, so anything ModelSerializer doesn't write or ProjectLoader doesn't read
 * shows up as missing. reopenMenu calls the Reopen submenu's showing handler itself, because that
 * handler fills the items.
 */
package unnamed

import com.alravia.dbschema.dbms.DbmsTypes
import com.alravia.dbschema.schema.DiagramGroup
import com.alravia.dbschema.schema.Project
import com.alravia.dbschema.schema.store.ProjectLoader
import javafx.event.Event
import javafx.scene.control.Menu
import javafx.scene.control.MenuBar
import javafx.stage.Stage
import org.junit.jupiter.api.Assertions.assertEquals
import org.junit.jupiter.api.Assertions.assertNull
import org.junit.jupiter.api.Assertions.assertSame
import org.junit.jupiter.api.Assertions.assertTrue
import org.junit.jupiter.api.Test
import java.io.StringWriter

class DiagramFoldersTest {

    companion object {
        @org.junit.jupiter.api.BeforeAll
        @JvmStatic
        fun start() = startFx()
    }

    private fun project(): Project = Project("fo_shop", "PostgreSQL").also { project ->
        val table = project.createSchema("public").createTable("fo_orders")
        table.createColumn("id", DbmsTypes.forDbms("PostgreSQL").getType("integer"))
    }

    /**
     * The round trip stays in memory: ModelSerializer writes through XmlWriter into a
     * StringWriter, and that text goes to ProjectLoader as bytes.
     */
    private fun reopen(project: Project): Project =
        ProjectLoader.load(StringWriter().also { ModelSerializer.write(project, XmlWriter(it)) }.toString().byteInputStream())

    /** The Reopen menu of the project window's menu [menu], filled as when it shows. */
    private fun reopenMenu(workspace: Workspace2, menu: String): Menu = fx {
        // The menu bar is taken from the top of the window's BorderPane root. The menu is matched
        // on its message text, and exactly one submenu named Reopen must exist.
        val reopen = (workspace.root as javafx.scene.layout.BorderPane).top.let { it as MenuBar }.menus
            .single { it.text == workspace.messages().text(menu) }.items.filterIsInstance<Menu>().single { it.text == "Reopen" }
        reopen.onShowing.handle(Event(Menu.ON_SHOWING))
        reopen
    }

    @Test
    fun `a diagram moved into a diagram group shows under the group in the tree and comes back with it from the project file`() {
        val project = project()
        project.createDiagram("Main")
        val orders = project.createDiagram("Orders").also { it.attach(project.getSchema("public")!!.getTable("fo_orders")!!) }
        val workspace = fx { Workspace2(Stage(), project) }
        // The groups nest: 2024 is made as a child of Sales, and each gets a generated key.
        val sales = project.createDiagramGroup("Sales", ColumnPolicy.generateKey())
        val year = sales.createDiagramGroup("2024", ColumnPolicy.generateKey())
        fx {
            val dialog = DiagramGroupDialog(workspace, orders)
            dialog.groups.selectionModel.select(year)
            // apply moves Orders into the selected 2024 group. refreshTree is called here so the
            // tree shows the move.
            dialog.apply()
            workspace.refreshTree()
        }
        // Each root child becomes its name paired with its children flattened into strings such as
        // Sales[2024[Orders]], three levels deep.
        val tree = fx { workspace.getUnitTree().getTree().root.children.map { it.value.name to it.children.map { g -> g.value.name + g.children.map { y -> y.value.name + y.children.map { d -> d.value.name } } } } }
        assertEquals("Diagram Groups" to listOf("Sales[2024[Orders]]"), tree.last())
        // The group cell shows the group's full path, with parent names joined by ' / '.
        assertEquals("Sales / 2024", fx { DiagramGroupCell().apply { updateItem(year, false) }.text })

        val reopened = reopen(project)
        val group = reopened.diagramGroups.single()
        // The group's key must survive the round trip and not be generated anew.
        assertEquals(listOf("Sales", sales.key), listOf(group.name, group.key))
        val reopenedYear = group.children.single() as DiagramGroup
        val reopenedOrders = reopened.diagrams.getByName("Orders")!!
        assertSame(reopenedYear, reopenedOrders.parentDiagramGroup)
        assertEquals(listOf(reopenedOrders), reopenedYear.children)
        // The reopened diagram still depicts its table.
        assertEquals(listOf("fo_orders"), reopenedOrders.depicts.map { it.entity.name })
        assertNull(reopened.diagrams.getByName("Main")!!.parentDiagramGroup)
        fx { workspace.window?.hide() }
    }

    @Test
    fun `Reopen lists the queries and the scripts of the project's diagrams and opens the one chosen`() {
        val project = project()
        val diagram = project.createDiagram("Main")
        diagram.createQuery("Query")
        diagram.createScript("Script").text = "select count(*) from fo_orders"
        val reopened = reopen(project)
        assertEquals("select count(*) from fo_orders", reopened.diagrams.single().scripts.single().text)

        // The workspace is given a test PostgreSQL connector before its menus are used.
        val workspace = fx { Workspace2(Stage(), reopened).also { it.connector = testConnector("PostgreSQL", "PG_TEST_PORT", "fo_test") } }
        val queries = reopenMenu(workspace, "diagram")
        // Entries are named diagram / item. The diagram menu lists queries and the sql menu lists
        // scripts.
        assertEquals(listOf("Main / Query"), queries.items.map { it.text })
        fx { queries.items.single().fire() }
        assertEquals("Query", fx { workspace.getLayout().findNodes(QueryBuilderView::class.java).single().query.name })

        val scripts = reopenMenu(workspace, "sql")
        assertEquals(listOf("Main / Script"), scripts.items.map { it.text })
        fx { scripts.items.single().fire() }
        val editor = fx { workspace.getLayout().findNodes(QueryEditor::class.java).single() }
        assertEquals("select count(*) from fo_orders", fx { editor.editor().getText() })
        // What is typed in the reopened editor is what the project keeps.
        fx { editor.editor().document().insert("-- ") }
        assertEquals("-- select count(*) from fo_orders", reopened.diagrams.single().scripts.single().text)
        fx { workspace.window?.hide() }
    }

    @Test
    fun `Reopen says there is nothing to reopen, and text typed in a new SQL editor becomes a script of the diagram in front`() {
        val project = project()
        val workspace = fx { Workspace2(Stage(), project).also { it.connector = testConnector("PostgreSQL", "PG_TEST_PORT", "fo_test") } }
        val empty = reopenMenu(workspace, "sql")
        // With nothing saved, the menu holds a single disabled placeholder item.
        assertEquals(listOf("Nothing to Reopen"), empty.items.map { it.text })
        assertTrue(empty.items.single().isDisable)

        fx { workspace.sqlEditor() }
        // Opening an SQL editor by itself creates no diagram. The first typed text creates a
        // diagram whose one script holds that text.
        assertTrue(project.diagrams.isEmpty())
        fx { workspace.currentTab().editor().document().insert("select 2") }
        assertEquals("select 2", project.diagrams.single().scripts.single().text)
        fx { workspace.window?.hide() }
    }

    @Test
    fun `a deleted diagram group takes its diagrams and groups out of the project, and a group read without a key gets one`() {
        val project = project()
        val kept = project.createDiagram("Kept")
        val sales = project.createDiagramGroup("Sales", ColumnPolicy.generateKey())
        sales.createDiagramGroup("2024", ColumnPolicy.generateKey()).add(project.createDiagram("Orders"))
        // Marking Sales for deletion and refreshing removes it, its nested 2024 group and the
        // Orders diagram inside, leaving only Kept.
        sales.markForDeletion()
        project.refresh()
        assertTrue(project.diagramGroups.isEmpty())
        assertEquals(listOf(kept), project.diagrams.toList())

        // This XML has a diagram group with no key attribute. Loading it must give the group a
        // non-empty key, and its path is just its own name.
        val xml = """<project name="p" database="PostgreSQL"><diagram_group name="Old"><diagram name="D"/></diagram_group></project>"""
        val old = ProjectLoader.load(xml.byteInputStream()).diagramGroups.single()
        assertTrue(old.key.isNotEmpty())
        assertEquals("Old", old.path())
    }
}
