/*
 * Exercises undo in the data browser's grid on live databases, covering cell edits, row deletions,
 * inserted rows, hidden columns and saves. connect rebuilds the gd_items table through sessions of
 * its own, imports the schema into a new project and shows a window. It records the connector,
 * schema and window in fields that cleanUp reads after each test to hide the windows and drop the
 * table. open finds the table in the explorer tree, runs Browse Data and waits for the rows. The
 * RecordPanel extensions read names from the grid, while the plain names() reads them back from
 * the database, and undo is sent as a synthesised Ctrl+Z key event.
 */
package unnamed

import com.alravia.dbschema.schema.Connector
import com.alravia.dbschema.schema.Project
import javafx.application.Platform
import javafx.event.Event
import javafx.scene.control.Button
import javafx.scene.control.ButtonType
import javafx.scene.control.DialogPane
import javafx.scene.control.TextField
import javafx.scene.input.KeyCode
import javafx.scene.input.KeyEvent
import javafx.stage.Stage
import javafx.stage.Window
import org.junit.jupiter.api.AfterEach
import org.junit.jupiter.api.Assertions.assertEquals
import org.junit.jupiter.api.Assertions.assertFalse
import org.junit.jupiter.api.Assertions.assertTrue
import org.junit.jupiter.api.Test

/** The data browser's undo through the grid's commands, on the local PostgreSQL and MariaDB; runs under Xvfb. */
class GridUndoTest {
    /**
     * Every window a test opens, so cleanUp can hide it.
     */
    private val windows = mutableListOf<Workspace2>()
    private var connector: Connector? = null
    /**
     * Empty until connect runs; cleanUp drops the schema gd only when a test used it.
     */
    private var schema = ""

    /** A project window connected to the database, whose tree holds the table gd_items (ids 1 to 5). */
    private fun connect(dbId: String, portVariable: String, schema: String): Workspace2 {
        // The connector is stored before anything else, since sql below uses it; testConnector
        // skips the test first if the port variable is missing.
        val connector = testConnector(dbId, portVariable, "grid").also { connector = it }
        startFx()
        this.schema = schema
        // The MariaDB tests use the existing shop database as their schema, so only PostgreSQL
        // needs gd created.
        if (dbId == "PostgreSQL") sql("CREATE SCHEMA IF NOT EXISTS $schema")
        sql("DROP TABLE IF EXISTS $schema.gd_items", "CREATE TABLE $schema.gd_items (id INT PRIMARY KEY, name VARCHAR(40), qty INT)",
            "INSERT INTO $schema.gd_items VALUES (1, 'one', 1), (2, 'two', 2), (3, 'three', 3), (4, 'four', 4), (5, 'five', 5)")
        val project = Project("shop", dbId)
        // The import reads the table into the project model before the window opens, so the tree
        // has a gd_items item to find.
        connector.startEnvoy("Import").use { BaseSchemaImporter(dbId).importSchemas(ProgressMonitor(project, it), listOf(schema)) }
        return fx { Workspace2(Stage(), project).also { it.connector = connector; (it.window as Stage).show(); windows.add(it) } }
    }

    private fun sql(vararg statements: String) =
        connector!!.startEnvoy("Grid test").use { e -> statements.forEach { s -> e.connection.createStatement().use { it.execute(s) } } }

    /**
     * Reads through a fresh session, apart from the grid, so it sees only what has been saved.
     */
    private fun names(): List<Any?> = connector!!.startEnvoy("Check").use { e ->
        QueryResult().also { e.executeQuery("SELECT name FROM $schema.gd_items ORDER BY id", it) }.rows.map { it[0] }
    }

    @AfterEach
    fun cleanUp() {
        windows.forEach { w -> fx { w.window.hide() } }
        // Guarded because a test that is skipped before connect leaves connector null.
        if (connector != null) sql("DROP TABLE IF EXISTS $schema.gd_items")
        if (schema == "gd") sql("DROP SCHEMA IF EXISTS gd")
    }

    /** Opens gd_items as the tree's Browse Data does, and waits for its rows. */
    private fun open(workspace: Workspace2, rows: Int = 5): RecordPanel {
        val panel = fx {
            val tree = workspace.getUnitTree().getTree()
            // Walks the tree level by level, expanding each child as it goes, and takes the first
            // table item named gd_items at any depth.
            val item = generateSequence(listOf(tree.root)) { level -> level.flatMap { it.children.onEach { c -> c.isExpanded = true } }.takeIf { it.isNotEmpty() } }
                .flatten().first { it.value is TableEntity && it.value.name == "gd_items" }
            // Clearing the selection first leaves gd_items as the only selected item when
            // browseData runs.
            tree.selectionModel.clearSelection()
            tree.selectionModel.select(item)
            workspace.browseData()
            workspace.getLayout().findNodes(RecordPanel::class.java).last()
        }
        // The loader being DONE is not enough on its own: the wait also needs the expected row
        // count (5 by default) in the grid.
        waitFor("the rows load") { panel.getRecordModel().getLoader().getState() == LoadState.DONE && panel.getTableView().items.size == rows }
        return panel
    }

    private fun RecordPanel.column(name: String) = getTableView().columns.filterIsInstance<DbTableColumn>().first { it.columnDef.name == name }

    /**
     * Reads each grid row's value for the name column as the row holds it, unsaved edits included.
     */
    private fun RecordPanel.names(): List<Any?> = fx { getTableView().items.map { (it as PropertyStore)[column("name").columnDef] } }

    /** Ctrl+Z in the grid, as the user presses it. */
    private fun RecordPanel.pressUndo() = fx {
        // The key event's modifier flags are shift false, control true, alt false and meta false.
        Event.fireEvent(getTableView(), KeyEvent(KeyEvent.KEY_PRESSED, "", "", KeyCode.Z, false, true, false, false))
    }

    private fun editAndUndo(workspace: Workspace2) {
        val panel = open(workspace)
        // The columns are rebuilt once more after a late change of the result's column list; an edit begun
        // on a column that went away is begun again on the new one.
        waitFor("the cell editor") {
            // Begins the edit on row 1 again whenever the editing column is not the current name
            // column; the wait ends once a text-field editor is in the grid.
            with(panel.getTableView()) { if (editingCell?.tableColumn !== panel.column("name")) edit(1, panel.column("name")) }
            panel.getTableView().lookupAll(".text-field").any { it is TextField }
        }
        fx {
            val cell = panel.getTableView().lookupAll(".text-field").filterIsInstance<TextField>().single()
            cell.text = "changed"
            // Commits through CellEditor, as the cell editor would, so the edit lands in the
            // panel's data.
            CellEditor.commit(cell.parent as CellEditor, cell, String::class.java)
        }
        assertEquals("changed", panel.names()[1])
        panel.pressUndo()
        assertEquals(listOf("one", "two", "three", "four", "five"), panel.names())
        // After the undo, no edited cells remain and there is nothing left to undo.
        assertTrue(fx { panel.data().editedCells().isEmpty() && !panel.data().canUndo() })
        // the undone cell is the one selected
        assertEquals(1, fx { panel.getTableView().selectionModel.selectedCells.single().row })
        // The save comes after the undo, so the database keeps its original names.
        fx { panel.saveChanges() }
        assertEquals(listOf("one", "two", "three", "four", "five"), names())
    }

    @Test
    fun editedCellUndoneBeforeSaveOnPostgreSql() = editAndUndo(connect("PostgreSQL", "PG_TEST_PORT", "gd"))

    @Test
    fun editedCellUndoneBeforeSaveOnMariaDb() = editAndUndo(connect("MariaDb", "MARIADB_TEST_PORT", "shop"))

    @Test
    fun deletedRowsComeBackOnUndoAndSaveDeletesThem() {
        val panel = open(connect("PostgreSQL", "PG_TEST_PORT", "gd"))
        // Row 3 is edited before it is deleted, so undo must bring the row back with its edit.
        fx { panel.data().edit(panel.getTableView().items[3] as PropertyStore, panel.column("name").columnDef, "edited") }
        // Selects rows 3 and 1, the two rows that Delete Rows then removes.
        fx { panel.getTableView().selectionModel.clearSelection(); panel.getTableView().selectionModel.select(3); panel.getTableView().selectionModel.select(1) }
        // Delete Rows asks first
        Platform.runLater { panel.deleteRecord() }
        waitFor("the question shows") { Window.getWindows().any { (it.scene?.root as? DialogPane)?.lookupButton(ButtonType.YES) != null } }
        fx { (Window.getWindows().map { it.scene?.root }.filterIsInstance<DialogPane>().single().lookupButton(ButtonType.YES) as Button).fire() }
        // Rows "two" and "four" are gone from the grid, but not yet from the database.
        assertEquals(listOf("one", "three", "five"), panel.names())
        panel.pressUndo()
        // back at their places, the edit kept in the row restored from its bytes
        assertEquals(listOf("one", "two", "three", "edited", "five"), panel.names())
        // Undoing the deletion leaves no removal pending.
        assertTrue(fx { panel.data().removedRecords().isEmpty() })
        // Row 1 holds "two" again; it is removed directly, without the question, and then saved.
        fx { panel.data().remove(listOf(panel.getTableView().items[1] as PropertyStore)); panel.saveChanges() }
        // The save runs on after the call returns; the wait ends once no removal is pending.
        waitFor("the row is deleted") { panel.data().removedRecords().isEmpty() }
        assertEquals(listOf("one", "three", "edited", "five"), names())
    }

    @Test
    fun undoTakesBackTheLastStepFirst() {
        val panel = open(connect("PostgreSQL", "PG_TEST_PORT", "gd"))
        val qty = fx { panel.column("qty") }
        fx {
            panel.insertRecord()
            // Two steps, an inserted row and then the qty column hidden, and the undos below take
            // them back in reverse order.
            CheckColumnHelper.setColumnVisible(qty, false)
        }
        assertEquals(6, fx { panel.getTableView().items.size })
        assertFalse(fx { qty.isVisible })
        panel.pressUndo()
        assertTrue(fx { qty.isVisible })
        // The first undo shows qty again but keeps the new row.
        assertEquals(6, fx { panel.getTableView().items.size })
        panel.pressUndo()
        // the new row is gone and not inserted on save
        assertEquals(listOf("one", "two", "three", "four", "five"), panel.names())
        assertTrue(fx { panel.data().insertedRows().isEmpty() && !panel.data().canUndo() })
    }

    @Test
    fun aRowRemovedBeforeTheNextPageLoadsShowsNoOtherRowTwice() {
        val workspace = connect("PostgreSQL", "PG_TEST_PORT", "gd")
        // Adds 595 rows for 600 in all, so the first load is a page of 500.
        sql("INSERT INTO gd.gd_items SELECT i, 'item ' || i, 0 FROM generate_series(6, 600) i")
        val panel = open(workspace, 500)
        // After row 0 is removed the grid shows 499 rows, and the other 100 rows bring it to 599;
        // distinct checks that no row appears twice.
        fx { panel.data().remove(listOf(panel.getTableView().items[0] as PropertyStore)) }
        fx {
            val bar = panel.getTableView().lookupAll(".scroll-bar").filterIsInstance<javafx.scene.control.ScrollBar>().first { it.orientation == javafx.geometry.Orientation.VERTICAL }
            // The scroll to the bottom comes before the wait for the next page.
            bar.value = bar.max
        }
        waitFor("the next page loads") { panel.getTableView().items.size == 599 }
        assertEquals(599, fx { panel.getTableView().items.distinct().size })
    }

    @Test
    fun aSavedEditIsNoLongerUndone() {
        val panel = open(connect("PostgreSQL", "PG_TEST_PORT", "gd"))
        fx {
            panel.data().edit(panel.getTableView().items[0] as PropertyStore, panel.column("name").columnDef, "saved")
            // The edit and the save happen in one FX call, but the save finishes later, hence the
            // wait.
            panel.saveChanges()
        }
        waitFor("the edit is written") { panel.data().editedCells().isEmpty() }
        assertEquals("saved", names()[0])
        // After the save, undo has nothing left, so Ctrl+Z leaves the saved value in place.
        assertFalse(fx { panel.data().canUndo() })
        panel.pressUndo()
        assertEquals("saved", panel.names()[0])
    }
}
