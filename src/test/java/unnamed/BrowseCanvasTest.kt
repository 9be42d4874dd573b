/*
 * Drops tables from a simulated tree drag onto the browse canvas of a connected project window and
 * checks the nodes and rows that result. connect creates and fills the cv_browse schema, imports
 * it into a new project and shows a Workspace2 bound to the connector; cleanUp hides that window
 * and drops the schema after each test. A drag is built the way the tree's drag start leaves it,
 * with the units in DiffClipboard.units and a marker of DiffClipboard.dataFormat on a dragboard.
 * Events are fired at the canvas, or handed to its handlers, on the FX thread.
 */
package unnamed

import com.alravia.dbschema.diagram.model.TreeUnit
import com.alravia.dbschema.schema.Connector
import com.alravia.dbschema.schema.Project
import com.sun.javafx.scene.input.DragboardHelper
import com.sun.javafx.tk.Toolkit
import javafx.event.Event
import javafx.scene.input.ClipboardContent
import javafx.scene.input.DragEvent
import javafx.scene.input.Dragboard
import javafx.scene.input.TransferMode
import javafx.stage.Stage
import org.junit.jupiter.api.AfterEach
import org.junit.jupiter.api.Assertions.assertEquals
import org.junit.jupiter.api.Assertions.assertFalse
import org.junit.jupiter.api.Assertions.assertTrue
import org.junit.jupiter.api.Test

/**
 * The browse canvas (SQL > New Relational Data Browse) of a project window connected to the PostgreSQL of
 * .ci/databases.sh (PG_TEST_PORT); runs under Xvfb.
 */
class BrowseCanvasTest {
    /**
     * Null until connect runs; cleanUp checks it, so a test that never connected drops nothing.
     */
    private var connector: Connector? = null
    private var workspace: Workspace2? = null

    /**
     * Runs each statement on its own Statement over one envoy, closing both afterwards.
     */
    private fun sql(vararg statements: String) =
        connector!!.startEnvoy("Canvas test").use { e -> statements.forEach { s -> e.connection.createStatement().use { it.execute(s) } } }

    /** A project of the schema cv_browse, with a table of three rows, in a connected project window. */
    private fun connect(): Workspace2 {
        connector = testConnector("PostgreSQL", "PG_TEST_PORT", "canvas")
        startFx()
        sql("CREATE SCHEMA IF NOT EXISTS cv_browse", "DROP TABLE IF EXISTS cv_browse.cv_items",
            "CREATE TABLE cv_browse.cv_items (id INT PRIMARY KEY, name VARCHAR(40))",
            "INSERT INTO cv_browse.cv_items VALUES (1, 'bolt'), (2, 'nut'), (3, 'gear')")
        val project = Project("shop", "PostgreSQL")
        // Only cv_browse is imported, so the project holds the one test table.
        connector!!.startEnvoy("Import").use { BaseSchemaImporter("PostgreSQL").importSchemas(ProgressMonitor(project, it), listOf("cv_browse")) }
        return fx { Workspace2(Stage(), project).also { it.connector = connector; (it.window as Stage).show(); workspace = it } }
    }

    @AfterEach
    fun cleanUp() {
        workspace?.let { w -> fx { w.window.hide() } }
        if (connector != null) sql("DROP TABLE IF EXISTS cv_browse.cv_items", "DROP SCHEMA IF EXISTS cv_browse")
    }

    /** What the tree's drag start leaves: the units on DiffClipboard, its marker on the dragboard. */
    private fun drag(vararg units: TreeUnit): Dragboard {
        DiffClipboard.units = units.toMutableList()
        // a drag's own clipboard offers its transfer modes, which the toolkit's local one doesn't
        val clipboard = object : com.sun.javafx.tk.TKClipboard by Toolkit.getToolkit().createLocalClipboard() {
            override fun getTransferModes() = TransferMode.COPY_OR_MOVE.toSet()
        }
        return DragboardHelper.createDragboard(clipboard).apply {
            // Lifts the access restriction so that content can be set and read outside a real drag
            // gesture.
            DragboardHelper.setDataAccessRestriction(this, false)
            // The format marks the drag as the tree's; the plain dragboard below lacks it and is
            // refused.
            setContent(ClipboardContent().apply { put(DiffClipboard.dataFormat, 1) })
        }
    }

    private fun event(type: javafx.event.EventType<DragEvent>, target: javafx.scene.Node, board: Dragboard, source: Any?, x: Double, y: Double): DragEvent {
        // x and y are local to the target, and the event is given the scene point as both its
        // scene and its screen coordinates.
        val at = target.localToScene(x, y)
        return DragEvent(type, board, at.x, at.y, at.x, at.y, TransferMode.COPY, source, target, null)
    }

    private fun table(workspace: Workspace2) = workspace.project().schemas.first { it.name == "cv_browse" }.tables.first { it.name == "cv_items" }

    @Test
    fun `a table dropped from the tree on the browse canvas shows its rows where it was dropped`() {
        val workspace = connect()
        val owner = fx { workspace.newBrowse(); workspace.getLayout().findNodes(ConnectorOwner::class.java).single() }
        val canvas = fx { owner.getCanvas().getNode() }
        val board = fx { drag(table(workspace)) }
        fx { Event.fireEvent(canvas, event(DragEvent.DRAG_DROPPED, canvas, board, null, 120.0, 80.0)) }

        val node = fx { owner.getDiagram().nodes.single() }
        // The node lands at the drop point in canvas coordinates.
        assertEquals(120.0 to 80.0, node.x() to node.y())
        // Rows load asynchronously; the node's result reaches DONE when they are in.
        waitFor("the rows load") { node.result().getState() == LoadState.DONE }
        // The node shows as a DraggablePanel child of the canvas, with the RecordPanel in its
        // center.
        val panel = fx { canvas.childrenUnmodifiable.filterIsInstance<DraggablePanel>().single().center as RecordPanel }
        assertEquals(listOf("bolt", "nut", "gear"), fx {
            val name = panel.getTableView().model.result().properties.first { it.name == "name" }
            panel.getTableView().items.map { (it as PropertyStore)[name] }
        })
        // The browse's diagram is registered among the workspace diagram's browses, and the drop
        // empties DiffClipboard.units.
        assertTrue(fx { owner.getDiagram() in workspace.getDiagram()!!.browses })
        assertTrue(fx { DiffClipboard.units.isEmpty() })
    }

    @Test
    fun `the canvas takes only the tree's drags, and a drop places tables alone`() {
        val workspace = connect()
        val owner = fx { workspace.newBrowse(); workspace.getLayout().findNodes(ConnectorOwner::class.java).single() }
        val canvas = fx { owner.getCanvas().getNode() }
        val table = fx { table(workspace) }
        // Hands a DRAG_OVER straight to the canvas's handler and returns the event so its accepted
        // mode can be read.
        fun over(board: Dragboard, source: Any?) = fx { event(DragEvent.DRAG_OVER, canvas, board, source, 10.0, 10.0).also { canvas.onDragOver.handle(it) } }

        // a drag from the tree is taken; one started on the canvas itself, or without the tree's marker, is not
        assertEquals(TransferMode.COPY, over(fx { drag(table) }, null).acceptedTransferMode)
        // The same drag with the canvas as its source is not accepted.
        assertEquals(null, over(fx { drag(table) }, canvas).acceptedTransferMode)
        val plain = fx { DragboardHelper.createDragboard(Toolkit.getToolkit().createLocalClipboard()).apply { DragboardHelper.setDataAccessRestriction(this, false); setContent(ClipboardContent().apply { putString("x") }) } }
        assertEquals(null, over(plain, null).acceptedTransferMode)

        // a drop without the marker is left to others; columns dropped with the table give no node of their own
        val unmarked = fx { event(DragEvent.DRAG_DROPPED, canvas, plain, null, 0.0, 0.0).also { canvas.onDragDropped.handle(it) } }
        // An unconsumed event stays free for other handlers.
        assertFalse(unmarked.isConsumed)
        // A table dropped together with its first column gives one node, for the table alone.
        fx { canvas.onDragDropped.handle(event(DragEvent.DRAG_DROPPED, canvas, drag(table, table.attributes.first()), null, 30.0, 40.0)) }
        assertEquals(listOf("cv_items"), fx { owner.getDiagram().nodes.map { it.entity().name } })
        waitFor("the rows load") { owner.getDiagram().nodes.single().result().getState() == LoadState.DONE }
    }
}
