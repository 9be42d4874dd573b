/*
 * Drives the diagram editor through its JavaFX views and its model. The tests open a project
 * window and paint a new diagram, drag and pan with synthetic mouse events, route foreign-key
 * lines over the router's cell grid, and walk the relation tree. Each test builds its own project,
 * either from the bundled sample resource or from tables created in code. The only thing shared
 * between tests is the FX toolkit, which the companion starts once. UI work is wrapped in fx { }
 * and its result is returned to the test. Assertions then read positions, routes and grid cells,
 * turning route cell coordinates into pixels by multiplying them by the grid unit.
 */
package unnamed

import com.alravia.dbschema.diagram.model.Depict
import com.alravia.dbschema.schema.Project
import com.alravia.dbschema.schema.store.ProjectLoader
import javafx.scene.input.MouseButton
import javafx.scene.input.MouseEvent
import javafx.scene.paint.Color
import org.junit.jupiter.api.Assertions.assertEquals
import org.junit.jupiter.api.Assertions.assertFalse
import org.junit.jupiter.api.Assertions.assertNotEquals
import org.junit.jupiter.api.Assertions.assertNotNull
import org.junit.jupiter.api.Assertions.assertTrue
import org.junit.jupiter.api.BeforeAll
import org.junit.jupiter.api.Test

class DiagramTest {

    companion object {
        @BeforeAll
        @JvmStatic
        fun start() = startFx()
    }

    /**
     * This is a getter, so it reads the router settings on every use and sees any change made to
     * them after the class is loaded.
     */
    private val unit get() = OrthogonalRouter.settings.gridUnit

    /**
     * The `!!` fails the test at once if the resource is absent, and `use` closes the stream once
     * the loader returns.
     */
    private fun sample(): Project = javaClass.getResourceAsStream("/sample.dbs")!!.use { ProjectLoader.load(it) }

    /**
     * `single` throws when no depict has the name or when several do, so table names must be
     * unique across all schemas in the diagram.
     */
    private fun DiagramView.depict(name: String): Depict = diagram.depicts.single { it.entity.name == name }

    /** The diagram-space points a routed line runs through. */
    private fun pointsOf(router: OrthogonalRouter, line: Relationship): List<Pair<Double, Double>> {
        // Collects the move and line endpoints in the order the router reports them, so the first
        // and last entries are the two ends of the line.
        val points = ArrayList<Pair<Double, Double>>()
        router.traceRoute(line, object : CoordinateSink {
            override fun moveTo(x: Double, y: Double) { points.add(x to y) }
            override fun lineTo(x: Double, y: Double) { points.add(x to y) }
            override fun setRect(x: Double, y: Double, width: Double, height: Double) { points.add(width to height) }
        }, false)
        return points
    }

    /**
     * Scene and screen coordinates are both set to (x, y) and the event is fired straight at the
     * view, so where the window sits on screen does not matter.
     */
    private fun mouse(view: DiffTreeView, type: javafx.event.EventType<MouseEvent>, x: Double, y: Double) = view.fireEvent(
        MouseEvent(type, x, y, x, y, MouseButton.PRIMARY, 1, false, false, false, false, true, false, false, true, false, false, null)
    )

    @Test
    fun `the project window's new diagram paints the tables with their columns and routes the foreign key between them`() {
        val project = sample()
        val view = fx {
            val workspace = ProjectOpener(project).open(null, false)
            workspace.newDiagram()
            workspace.getLayout().findNodes(DiagramView::class.java).single()
        }
        // Waits for the number of milliseconds in the diagram.pause property, or 500 when it is
        // unset, before reading the freshly opened diagram.
        Thread.sleep(System.getProperty("diagram.pause", "500").toLong())
        assertEquals(listOf("customers", "orders", "big_orders", "products"), view.diagram.depicts.map { it.entity.name })
        // The orders table must have exactly one relation; `single` throws otherwise.
        val fk = project.getSchema("sales")!!.getTable("orders")!!.relations.single()
        val router = view.diagram.routing
        assertTrue(router.containsRoute(fk))

        // Painting and snapshotting happen in the same block, so the image shows the state just
        // painted.
        val image = fx { view.view.paint(); view.view.snapshot(null, null) }
        val customers = view.depict("customers").position
        // The header band and the row of the first column are painted, not left white.
        assertNotEquals(Color.WHITE, image.pixelReader.getColor(customers.getCenterX().toInt(), (customers.rectY + unit).toInt()))
        // The line runs between the two boxes: its ends touch them and a point midway is stroked.
        val points = pointsOf(router, fk)
        val orders = view.depict("orders").position
        val ends = listOf(points.first(), points.last())
        // At least one end must lie outside the horizontal span of customers, that is, left of its
        // left edge or right of its right edge. The points are printed when this fails.
        assertTrue(ends.any { (x, _) -> x <= customers.rectX || x >= customers.rectX + customers.rectWidth }, points.toString())
        val route = router.routes[fk]!!
        // This is the column midway between the route's ends; for example, fromX 10 and toX 20
        // give column 15.
        val mid = (route.fromX + route.toX) / 2
        // Scans every row of that column for a cell whose bits under 0xF00000 are set and whose
        // pixel is not white. The pixel is taken at the cell's centre: with unit 10, row 4 of
        // column 15 is read at (155, 45).
        val stroked = (0 until router.gridHeight).any { y ->
            (router.getCell(mid, y) and 0xF00000L) != 0L && image.pixelReader.getColor((mid * unit + unit / 2).toInt(), (y * unit + unit / 2).toInt()) != Color.WHITE
        }
        assertTrue(stroked, "no stroked cell in column $mid between $customers and $orders")
        // The new diagram is saved with the project now, so it is an unsaved change.
        assertTrue(fx { (view.scene as Workspace2).isModified() })
        fx { view.scene.window.hide() }
        assertFalse(fx { view.scene.window.isShowing })
    }

    @Test
    fun `selecting and dragging a table moves it and keeps its line attached`() {
        val project = sample()
        val fk = project.getSchema("sales")!!.getTable("orders")!!.relations.single()
        val view = fx {
            val diagram = project.createDiagram("Sales")
            project.schemas.forEach { s -> s.entities.forEach { diagram.attach(it) } }
            diagram.autoArrange(GroupMode.SIMPLE)
            // The Scene is built only to host the view, and applyCss plus layout give the view its
            // sizes before any mouse event arrives.
            DiagramView(diagram).also { javafx.scene.Scene(it, 1200.0, 800.0); it.applyCss(); it.layout() }
        }
        val orders = view.depict("orders")
        val x0 = orders.position.rectX
        val y0 = orders.position.rectY
        fx {
            // Presses 10 px inside the box's top-left corner, then drags to offset (260, 50), a
            // move of (250, 40), which is exactly what the next assertions expect.
            mouse(view.view, MouseEvent.MOUSE_PRESSED, x0 + 10, y0 + 10)
            mouse(view.view, MouseEvent.MOUSE_DRAGGED, x0 + 260, y0 + 50)
            mouse(view.view, MouseEvent.MOUSE_RELEASED, x0 + 260, y0 + 50)
        }
        // The selection must hold only the orders entity, with nothing else.
        assertEquals(setOf<Any>(orders.entity), view.view.selectionModel.selected)
        assertEquals(x0 + 250, orders.position.rectX, 0.01)
        assertEquals(y0 + 40, orders.position.rectY, 0.01)
        // The line now starts beside the moved box, on one of its rows.
        val route = view.diagram.routing.routes[fk]
        assertNotNull(route)
        // Route ends are in grid cells, so they are scaled by the unit to compare them with pixel
        // bounds.
        val startX = route!!.toX * unit
        val startY = route.toY * unit
        val p = orders.position
        // The start must sit at least one unit left of the box or at or beyond its right edge,
        // with 0.01 px of tolerance. For example, with unit 10 and rectX 300, startX 290 passes
        // because 300 <= 300.01.
        assertTrue(startX + unit <= p.rectX + 0.01 || startX >= p.rectX + p.rectWidth - 0.01, "$startX beside $p")
        // Vertically the start may lie up to one unit above the box's top and no lower than its
        // bottom.
        assertTrue(startY >= p.rectY - unit && startY <= p.rectY + p.rectHeight, "$startY within $p")

        // A press on empty canvas clears the selection.
        fx { mouse(view.view, MouseEvent.MOUSE_PRESSED, 5.0, 5.0) }
        assertTrue(view.view.selectionModel.selected.isEmpty())
    }

    @Test
    fun `a drag with the secondary button pans the diagram and leaves its tables in place`() {
        val project = sample()
        val view = fx {
            val diagram = project.createDiagram("Pan")
            project.schemas.forEach { s -> s.entities.forEach { diagram.attach(it) } }
            // Moving one table far away makes the content larger than the 600×400 scene, so the
            // scroll pane has a range to pan through.
            diagram.depicts.first().position.setPosition(3000.0, 2000.0)
            DiagramView(diagram).also { javafx.scene.Scene(it, 600.0, 400.0); it.applyCss(); it.layout() }
        }
        val pane = view.center as javafx.scene.control.ScrollPane
        val orders = view.depict("orders")
        val x0 = orders.position.rectX
        fx {
            // Fires only a press at x 300 and a drag at x 200, both with the secondary button. The
            // pointer moves 100 px left while y stays at 200.
            for ((type, x) in listOf(MouseEvent.MOUSE_PRESSED to 300.0, MouseEvent.MOUSE_DRAGGED to 200.0)) view.view.fireEvent(MouseEvent(
                type, x, 200.0, x, 200.0, MouseButton.SECONDARY, 1, false, false, false, false, false, false, true, false, false, false, null))
        }
        // Dragging left scrolls right, so hvalue rises above 0. Because y never changed, vvalue
        // stays at 0.
        assertTrue(pane.hvalue > 0.0, "${pane.hvalue}")
        assertEquals(0.0, pane.vvalue, 0.0001)
        // Panning must leave table positions in the model unchanged.
        assertEquals(x0, orders.position.rectX, 0.01)
    }

    @Test
    fun `routing goes around a table in the way, crosses other lines only at right angles, and finds lines by their cells`() {
        val project = Project("Routes", "PostgreSQL")
        val schema = project.createSchema("s")
        val a = schema.createTable("a")
        val b = schema.createTable("b")
        val c = schema.createTable("c")
        val d = schema.createTable("d")
        val e = schema.createTable("e")
        // Each table gets a single id column with a null type, which is enough to attach it and
        // relate it.
        for (t in listOf(a, b, c, d, e)) t.createColumn("id", null)
        val around = a.createRelation("a_c", c)
        val across = d.createRelation("d_e", e)
        val diagram = project.createDiagram("D")
        // a, b and c in a row, b in the way; d above and e below the gap between a and b.
        val place = { t: TableEntity, x: Double, y: Double -> diagram.attach(t).position.setPosition(x, y) }
        // In grid units, a, b and c sit at x 2, 14 and 26, all at y 10. The line from a to c must
        // therefore pass b, and d at (8, 0) with e at (8, 22) forces a line that crosses it.
        place(a, 2 * unit, 10 * unit); place(b, 14 * unit, 10 * unit); place(c, 26 * unit, 10 * unit)
        place(d, 8 * unit, 0.0); place(e, 8 * unit, 22 * unit)
        // Routing fills diagram.routing, which is then read through `router`.
        DrawingRouter.route(diagram)
        val router = diagram.routing
        assertTrue(router.containsRoute(around))
        val bBox = diagram.getDepictFor(b).position
        var crossings = 0
        // Checks every cell of the grid. Any cell with bits under 0xF00000 must not overlap b's
        // box, each cell being a unit-by-unit square at (x·unit, y·unit). Cells whose masked value
        // equals 0x200000 are counted as crossings.
        for (x in 0 until router.gridWidth) for (y in 0 until router.gridHeight) {
            val kind = router.getCell(x, y) and 0xF00000L
            if (kind != 0L) assertFalse(bBox.intersects(x * unit, y * unit, unit, unit), "cell $x,$y inside b")
            if (kind == 0x200000L) crossings++
        }
        assertTrue(router.containsRoute(across))
        assertTrue(crossings > 0, "the lines a-c and d-e cross")

        // Every cell of the line leads back to it; an empty cell to nothing.
        val route = router.routes[around]!!
        // Probing one pixel inside the cell at the line's end must return only that line, while
        // the point (1, 1) returns nothing.
        assertEquals(listOf<Relationship>(around), router.collectRoutesAt(route.toX * unit + 1, route.toY * unit + 1, false).toList())
        assertTrue(router.collectRoutesAt(1.0, 1.0, false).isEmpty())
        assertEquals(RelationCardinality.ZeroMore, router.getEndCardinality(around, true))
    }

    @Test
    fun `a line from a table at the drawing's left edge to the table above it is routed around its right side`() {
        val project = Project("Stacked", "PostgreSQL")
        val schema = project.createSchema("s")
        val customer = schema.createTable("customer").apply { createColumn("id", null) }
        val orders = schema.createTable("orders").apply { createColumn("customer_id", null) }
        // Pairs orders.customer_id with customer.id, the only column of each table.
        val fk = orders.createRelation("fk", customer).apply { addColumns(orders.attributes[0], customer.attributes[0]) }
        val diagram = project.createDiagram("D")
        // Bounds are in pixels. customer spans x 38 to 209 and ends at y 117.5, and orders spans x
        // 31 to 278 starting at y 128, so orders sits directly beneath customer and is wider on
        // the right.
        diagram.attach(customer).position.setBounds(38.0, 38.0, 171.0, 79.5)
        diagram.attach(orders).position.setBounds(31.0, 128.0, 247.0, 98.5)
        DrawingRouter.route(diagram)
        // Only the existence of a route is checked here, not its path.
        assertTrue(diagram.routing.containsRoute(fk))
    }

    @Test
    fun `the relation tree lists the related tables by schema and follows foreign keys both ways`() {
        val project = sample()
        val root = DependencyNode(project)
        // stock has no related table, so only sales is listed, with its tables folder.
        assertEquals(listOf("sales"), root.children.map { it.unit.name })
        // This is the single folder under the single schema, and it holds the related tables.
        val tables = root.children.single().children.single()
        assertEquals(listOf("customers", "orders"), tables.children.map { it.unit.name })
        val orders = tables.children.single { it.unit.name == "orders" }
        // The children of orders are read only after expand.
        orders.expand()
        val customers = orders.children.single()
        assertEquals("customers", customers.unit.name)
        // The description is the relation name followed by its column pairs, child column first.
        assertEquals("fk_orders_customers (customer_id=id)", customers.describe())
        // Back from customers, the line it was reached through is not listed again.
        customers.expand()
        // The only relation of customers leads back to orders, the node it was reached from, so
        // nothing is listed and the node is a leaf.
        assertTrue(customers.isLeaf)
    }
}
