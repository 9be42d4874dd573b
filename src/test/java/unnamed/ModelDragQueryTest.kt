/*
 * Drives drag and drop from the schema tree and the query builder in a project window. A helper
 * builds a two-table PostgreSQL project in memory, and drags are made by putting tree units on
 * DiffClipboard and a marker under its data format on a local dragboard, then firing DRAG_DROPPED
 * at a node or calling a tree cell's handlers. The first test drops tables on a diagram and into a
 * group, saves, reopens and moves a table back out. The second checks that a drop over a table is
 * refused and a drop on another schema copies. The third needs the PG_TEST_PORT server: it creates
 * real tables, builds a join from a context menu and reads the result grid.
 */
package unnamed

import com.alravia.dbschema.dbms.DbmsTypes
import com.alravia.dbschema.schema.Project
import com.alravia.dbschema.schema.Table
import com.alravia.dbschema.schema.store.ProjectLoader
import com.sun.javafx.scene.input.DragboardHelper
import com.sun.javafx.tk.Toolkit
import javafx.event.Event
import javafx.scene.control.ContextMenu
import javafx.scene.input.ClipboardContent
import javafx.scene.input.DragEvent
import javafx.scene.input.Dragboard
import javafx.scene.input.TransferMode
import javafx.stage.Stage
import org.junit.jupiter.api.Assertions.assertEquals
import org.junit.jupiter.api.Assertions.assertTrue
import org.junit.jupiter.api.Test
import org.junit.jupiter.api.io.TempDir
import java.io.File
import java.sql.DriverManager

class ModelDragQueryTest {

    companion object {
        @org.junit.jupiter.api.BeforeAll
        @JvmStatic
        fun start() = startFx()
    }

    @TempDir
    lateinit var dir: File

    /** Two tables, orders referring to customers, in the schema a project from scratch starts with. */
    private fun project(): Project = Project("md_shop", "PostgreSQL").also { project ->
        val schema = project.createSchema("public")
        val types = DbmsTypes.forDbms("PostgreSQL")
        val customers = schema.createTable("md_customers")
        val id = customers.createColumn("id", types.getType("integer"))
        customers.createColumn("name", types.getType("varchar"))
        // The primary key on customers.id is the column the relation below points at.
        customers.createIndex("pk_md_customers").apply { type = IndexType.PRIMARY_KEY; addColumn(id) }
        val orders = schema.createTable("md_orders")
        orders.createColumn("id", types.getType("integer"))
        val customer = orders.createColumn("customer_id", types.getType("integer"))
        orders.createColumn("total", types.getType("integer"))
        // addColumns pairs orders.customer_id with customers.id; this is the foreign key the query
        // builder test joins along.
        orders.createRelation("fk_md_orders_md_customers", customers).addColumns(customer, id)
    }

    /** What the tree's drag start leaves: the units on DiffClipboard, its marker on the dragboard. */
    private fun drag(vararg units: com.alravia.dbschema.diagram.model.TreeUnit): Dragboard {
        // The dragboard holds only the marker 1 under DiffClipboard.dataFormat, so the units
        // themselves travel in this shared field, and each drag call replaces the previous ones.
        DiffClipboard.units = units.toMutableList()
        // The dragboard is made from a local clipboard because no mouse gesture runs; while the
        // access restriction holds, its content could not be set and read outside a drop.
        return DragboardHelper.createDragboard(Toolkit.getToolkit().createLocalClipboard()).apply {
            DragboardHelper.setDataAccessRestriction(this, false)
            setContent(ClipboardContent().apply { put(DiffClipboard.dataFormat, 1) })
        }
    }

    private fun drop(target: javafx.scene.Node, board: Dragboard, x: Double, y: Double) {
        // The drop point is given in the target's local coordinates and turned into scene
        // coordinates, which the event takes for both its scene and screen values.
        val at = target.localToScene(x, y)
        // gestureSource and pickResult are null, so only the target and the COPY mode describe the
        // drop.
        Event.fireEvent(target, DragEvent(DragEvent.DRAG_DROPPED, board, at.x, at.y, at.x, at.y, TransferMode.COPY, null, target, null))
    }

    @Test
    fun `tables dragged from the tree land on the diagram and in its group, and the reopened project shows them`() {
        val project = project()
        val customers = project.getSchema("public")!!.getTable("md_customers")!!
        val orders = project.getSchema("public")!!.getTable("md_orders")!!
        val workspace = fx { Workspace2(Stage(), project).also { (it.window as Stage).show() } }
        val view = fx { workspace.openDiagram(project.createDiagram("Diagram")) }
        // Dropping at local (40, 60) places the customers depiction with rectX 40, checked below.
        fx { drop(view.view, drag(customers), 40.0, 60.0) }
        val diagram = view.diagram
        assertEquals(40.0, diagram.getDepictFor(customers)!!.position.rectX)
        // A group around customers; orders dropped inside it joins it, and the group grows to hold it.
        val group = com.alravia.dbschema.diagram.model.Group("Billing", DoubleRect(20.0, 30.0, 300.0, 200.0), null).also { diagram.groups.add(it) }
        fx { drop(view.view, drag(orders), 200.0, 150.0) }
        assertEquals(listOf(orders), group.depicts.map { it.entity })
        // The group's bottom edge must reach at least the bottom edge of orders, whatever the
        // table's height.
        assertTrue(group.position.rectY + group.position.rectHeight >= diagram.getDepictFor(orders)!!.position.let { it.rectY + it.rectHeight })

        val file = File(dir, "md_shop.dbs")
        // Setting file before saving gives saveProject its target in the temporary directory.
        project.file = file
        fx { workspace.saveProject(); workspace.window.hide() }
        // Loading the saved file from disk into a new window checks that depictions and group
        // membership were written out, not just kept in memory.
        val reopened = fx { ProjectOpener(ProjectLoader.load(file)).open(file, false) }
        val shown = fx { reopened.getLayout().findNodes(DiagramView::class.java).single().diagram }
        assertEquals(listOf("md_customers", "md_orders"), shown.depicts.map { it.entity.name })
        assertEquals(listOf("md_orders"), shown.groups.single().depicts.map { it.entity.name })
        // Dropped again where no group is, orders leaves the group.
        val shownView = fx { reopened.getLayout().findNodes(DiagramView::class.java).single() }
        // (700, 500) lies outside the group's area; the entity is cast back to TreeUnit because
        // drag takes tree units.
        fx { drop(shownView.view, drag(shown.depicts.single { it.entity.name == "md_orders" }.entity as com.alravia.dbschema.diagram.model.TreeUnit), 700.0, 500.0) }
        assertTrue(shown.groups.single().depicts.isEmpty())
        // The depiction is also marked free of any group, not just removed from the group's list.
        assertTrue(shown.depicts.single { it.entity.name == "md_orders" }.isGroupFree)
        fx { reopened.window.hide() }
    }

    @Test
    fun `a drag over a table of the tree is refused, and tables dropped on another schema are copied into it`() {
        val project = project()
        val archive = project.createSchema("md_archive")
        val orders = project.getSchema("public")!!.getTable("md_orders")!!
        val workspace = fx { Workspace2(Stage(), project) }
        // Builds a cell of the workspace's unit tree showing the given unit, the way the tree does
        // through updateItem.
        fun cell(unit: com.alravia.dbschema.diagram.model.TreeUnit) = fx { SchemaTreeCell(workspace.getUnitTree()).also { it.updateItem(unit, false) } }
        // Each event carries a new drag of orders, so DiffClipboard holds only orders whenever a
        // handler runs.
        fun event(type: javafx.event.EventType<DragEvent>, cell: SchemaTreeCell) = DragEvent(type, drag(orders), 0.0, 0.0, 0.0, 0.0, TransferMode.COPY, null, cell, null)

        val onTable = cell(orders)
        // A null accepted mode means the DRAG_OVER handler refused the drop on a table cell.
        assertEquals(null, fx { event(DragEvent.DRAG_OVER, onTable).also { onTable.onDragOver.handle(it) }.acceptedTransferMode })
        val onArchive = cell(archive)
        fx { onArchive.onDragDropped.handle(event(DragEvent.DRAG_DROPPED, onArchive)) }
        // The copy keeps orders' three columns in their order.
        assertEquals(listOf("id", "customer_id", "total"), archive.getTable("md_orders")!!.columns.map { it.name })
        // Dropped on its own schema, a table is not copied again.
        val onPublic = cell(project.getSchema("public")!!)
        fx { onPublic.onDragDropped.handle(event(DragEvent.DRAG_DROPPED, onPublic)) }
        // Still two tables: dropping orders on public, where it already is, adds none.
        assertEquals(2, project.getSchema("public")!!.tables.size)
    }

    @Test
    fun `the query builder joins two tables along their foreign key and the SQL editor runs its query against PostgreSQL`() {
        val connector = testConnector("PostgreSQL", "PG_TEST_PORT", "md_test")
        val url = "jdbc:postgresql://127.0.0.1:${System.getenv("PG_TEST_PORT")}/shop"
        // The tables are created through plain JDBC in the shop database, so the builder's query
        // has rows to return; the finally block drops them even when an assertion fails, so a
        // rerun can create them again.
        DriverManager.getConnection(url, "tester", "tester-pw").use { c ->
            c.createStatement().use {
                it.execute("create table md_customers(id integer primary key, name varchar(20))")
                it.execute("create table md_orders(id integer primary key, customer_id integer references md_customers(id), total integer)")
                it.execute("insert into md_customers values (1, 'Ann'), (2, 'Bob')")
                it.execute("insert into md_orders values (10, 1, 5), (11, 2, 9)")
            }
        }
        try {
            val project = project()
            val schema = project.getSchema("public")!!
            val workspace = fx { Workspace2(Stage(), project).also { (it.window as Stage).show(); it.connector = connector } }
            fx {
                val menu = ContextMenu()
                UnitContextMenu.fill(workspace, null, menu, listOf(schema.getTable("md_orders")!!, schema.getTable("md_customers")!!))
                // The entry is found by its text from the workspace messages, so the test follows
                // the bundle's wording.
                menu.items.single { it.text == workspace.messages().text("queryBuilder") }.fire()
            }
            val builder = fx { workspace.getLayout().findNodes(QueryBuilderView::class.java).single() }
            // Only the customer's name and the order's total stay ticked.
            fx {
                // Unticking every column but name and total leaves one column from each table in
                // the SELECT.
                builder.query.units().flatMap { it.columnItems() }.filter { it.name != "name" && it.name != "total" }.forEach { it.setTicked(false) }
                builder.update()
            }
            // This string fixes the aliases m and m1, the column order and the ON clause taken
            // from the fk relation, so a change to any of them fails here.
            assertEquals("SELECT m.total, m1.name\nFROM public.md_orders m\nINNER JOIN public.md_customers m1 ON m1.id = m.customer_id", fx { builder.sql.text })
            fx { builder.execute() }
            val editor = fx { workspace.getLayout().findNodes(QueryEditor::class.java).single() }
            val end = System.currentTimeMillis() + 20_000
            // Polls every 50 ms for up to 20 seconds, since the grid fills only after the query
            // has run.
            while (fx { editor.resultPanel.grid.items.isEmpty() } && System.currentTimeMillis() < end) Thread.sleep(50)
            // Ordered rows: order 10 with total 5 for Ann, order 11 with total 9 for Bob.
            assertEquals(listOf(listOf<Any?>(5, "Ann"), listOf<Any?>(9, "Bob")), fx { editor.resultPanel.grid.items.toList() })
            editor.queryExecutor?.close()
            fx { workspace.window.hide() }
        } finally {
            DriverManager.getConnection(url, "tester", "tester-pw").use { c -> c.createStatement().use { it.execute("drop table if exists md_orders, md_customers") } }
        }
    }
}
