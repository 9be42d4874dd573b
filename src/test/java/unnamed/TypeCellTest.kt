/*
 * Opens a project window on a one-row PostgreSQL table, browses its data and edits cells through
 * the CodeEditor that the table cell shows. open sets up the table, imports it, selects it in the
 * unit tree and waits for the row; edit starts the edit and returns the editor; key presses are
 * then fired at the editor. window and connector carry state from open to cleanUp, which hides the
 * window and drops the table and then its schema.
 */
package unnamed

import com.alravia.dbschema.schema.Connector
import com.alravia.dbschema.schema.Project
import javafx.event.Event
import javafx.scene.input.KeyCode
import javafx.scene.input.KeyEvent
import javafx.stage.Stage
import org.junit.jupiter.api.AfterEach
import org.junit.jupiter.api.Assertions.assertEquals
import org.junit.jupiter.api.Assertions.assertFalse
import org.junit.jupiter.api.Assertions.assertTrue
import org.junit.jupiter.api.Test

/** A JSON or long text cell of the data browser edits in a code editor (TypeCellKeyHandler), on the local PostgreSQL; runs under Xvfb. */
class TypeCellTest {
    /**
     * Set when the workspace is built, so cleanUp hides only a window that exists.
     */
    private var window: Workspace2? = null
    private lateinit var connector: Connector

    /**
     * One envoy per call; each statement runs on its own Statement, which is closed after it.
     */
    private fun sql(vararg statements: String) =
        connector.startEnvoy("Type cell test").use { e -> statements.forEach { s -> e.connection.createStatement().use { it.execute(s) } } }

    /** A connected project window browsing tc.tc_docs (one row: a jsonb document and a text note). */
    private fun open(): RecordPanel {
        connector = testConnector("PostgreSQL", "PG_TEST_PORT", "typecell")
        startFx()
        sql("CREATE SCHEMA IF NOT EXISTS tc", "DROP TABLE IF EXISTS tc.tc_docs",
            "CREATE TABLE tc.tc_docs (id INT PRIMARY KEY, doc JSONB, note TEXT)",
            "INSERT INTO tc.tc_docs VALUES (1, '{\"a\": 1}', 'first')")
        val project = Project("shop", "PostgreSQL")
        connector.startEnvoy("Import").use { BaseSchemaImporter("PostgreSQL").importSchemas(ProgressMonitor(project, it), listOf("tc")) }
        val panel = fx {
            val workspace = Workspace2(Stage(), project).also { it.connector = connector; (it.window as Stage).show(); window = it }
            val tree = workspace.getUnitTree().getTree()
            // Walks the tree one level at a time, expanding each child so its children load, until
            // a level is empty, then takes the first item holding tc_docs.
            val item = generateSequence(listOf(tree.root)) { level -> level.flatMap { it.children.onEach { c -> c.isExpanded = true } }.takeIf { it.isNotEmpty() } }
                .flatten().first { it.value is TableEntity && it.value.name == "tc_docs" }
            tree.selectionModel.select(item)
            workspace.browseData()
            // The last RecordPanel in the layout is the one browseData just opened.
            workspace.getLayout().findNodes(RecordPanel::class.java).last()
        }
        // The editor is used only once the loader is DONE and the single row is in the table view.
        waitFor("the row loads") { panel.getRecordModel().getLoader().getState() == LoadState.DONE && panel.getTableView().items.size == 1 }
        return panel
    }

    @AfterEach
    fun cleanUp() {
        window?.let { w -> fx { w.window.hide() } }
        // The table goes before the schema because the schema is dropped without CASCADE.
        sql("DROP TABLE IF EXISTS tc.tc_docs", "DROP SCHEMA IF EXISTS tc")
    }

    private fun RecordPanel.column(name: String) = getTableView().columns.filterIsInstance<DbTableColumn>().first { it.columnDef.name == name }

    /** Starts the edit of the row's cell in [column] and gives the code editor it opens. */
    private fun RecordPanel.edit(column: String): CodeEditor {
        // An edit begun on a column that a late rebuild of the columns took away is begun again.
        waitFor("the cell edits") {
            // waitFor runs this block repeatedly, so the edit of row 0 is started again until the
            // cell editing belongs to the current column object.
            with(getTableView()) { if (editingCell?.tableColumn !== column(column)) edit(0, column(column)) }
            editingCell() != null
        }
        // The code editor is the graphic of the cell being edited.
        return fx { editingCell()!!.graphic as CodeEditor }
    }

    /**
     * Null when no cell is editing, which tells a cancelled or committed edit apart.
     */
    private fun RecordPanel.editingCell() = getTableView().lookupAll(".table-cell").filterIsInstance<CellEditor>().firstOrNull { it.isEditing }

    private fun press(editor: CodeEditor, code: KeyCode, shortcut: Boolean = false) = fx {
        // shortcut sets both the Ctrl and Meta flags, so the key counts as the shortcut on any
        // platform.
        Event.fireEvent(editor, KeyEvent(KeyEvent.KEY_PRESSED, "", "", code, false, shortcut, false, shortcut))
    }

    @Test
    fun aJsonCellEditsInACodeEditorAndEnterCommitsWhatSaveWrites() {
        val panel = open()
        val editor = panel.edit("doc")
        assertEquals(SyntaxLanguage.Json, editor.language)
        assertEquals("{\"a\": 1}", fx { editor.getText() })
        fx { editor.setText("{\"a\": 2}") }
        press(editor, KeyCode.ENTER)
        // Enter writes the editor's text into the row's PropertyStore before anything is saved.
        assertEquals("{\"a\": 2}", fx { (panel.getTableView().items[0] as PropertyStore)[panel.column("doc").columnDef] })
        fx { panel.saveChanges() }
        // saveChanges works in the background; the edited-cell list empties once the row is
        // written.
        waitFor("the edit is written") { panel.data().editedCells().isEmpty() }
        // Reading doc::text from the database shows what the save wrote.
        assertEquals("{\"a\": 2}", connector.startEnvoy("Check").use { e -> QueryResult().also { e.executeQuery("SELECT doc::text FROM tc.tc_docs", it) }.rows.single()[0] })
    }

    @Test
    fun shortcutEnterBreaksTheLineInTheEditorAndEscapeCancels() {
        val panel = open()
        val editor = panel.edit("note")
        assertEquals(SyntaxLanguage.PlainText, editor.language)
        fx { editor.document().setSelection(EditorPosition(0, 5), EditorPosition(0, 5)) }
        press(editor, KeyCode.ENTER, shortcut = true)
        // Shortcut+Enter inserts a line break and leaves the cell editing instead of committing.
        assertEquals("first\n", fx { editor.getText() })
        assertTrue(fx { editor.parent is CellEditor && (editor.parent as CellEditor).isEditing })
        press(editor, KeyCode.ESCAPE)
        assertFalse(fx { panel.editingCell() != null })
        // Escape ended the edit, and the row keeps first with no edited cell recorded.
        assertEquals("first", fx { (panel.getTableView().items[0] as PropertyStore)[panel.column("note").columnDef] })
        assertTrue(fx { panel.data().editedCells().isEmpty() })
    }
}
