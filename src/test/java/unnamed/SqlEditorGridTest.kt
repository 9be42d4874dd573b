/*
 * Opens bare QueryEditor instances on their own stages against the test databases and exercises
 * the result grid. An edit is driven by firing a cell-edit commit event on a column, as a text
 * field would, and then confirming the Update the database dialog. The test expects the changed
 * value to show after the query runs again. A result larger than a page must arrive in full and be
 * exportable as tab-separated text. Every editor opened is recorded and closed after each test.
 */
package unnamed

import javafx.event.Event
import javafx.scene.Scene
import javafx.scene.control.Button
import javafx.scene.control.ButtonType
import javafx.scene.control.DialogPane
import javafx.scene.control.Menu
import javafx.scene.control.TableColumn
import javafx.scene.control.TablePosition
import javafx.stage.Stage
import javafx.stage.Window
import org.junit.jupiter.api.AfterEach
import org.junit.jupiter.api.Assertions.assertEquals
import org.junit.jupiter.api.Assertions.assertTrue
import org.junit.jupiter.api.Test
import java.nio.file.Files

/** The SQL editor's result grid: paging on, cells edited into the table, rows saved to a file. Needs the test databases. */
class SqlEditorGridTest {
    /**
     * Filled by openEditor so that close can hide each window and end its session.
     */
    private val editors = mutableListOf<QueryEditor>()

    @AfterEach
    fun close() = editors.forEach { fx { it.scene.window.hide() }; it.queryExecutor?.close() }

    private fun openEditor(dbms: String, portVariable: String): QueryEditor {
        val connector = testConnector(dbms, portVariable, "grid")
        startFx()
        return fx { QueryEditor(connector).also { Stage().apply { scene = Scene(it, 800.0, 600.0) }.show() } }.also { editors.add(it) }
    }

    private fun run(editor: QueryEditor, sql: String) {
        fx { editor.editor().setText(sql); editor.executeScript() }
        waitFor("the editor is idle") { editor.idle }
    }

    /**
     * Takes the first open dialog pane; the tests expect at most one dialog at a time.
     */
    private fun dialog(): DialogPane? = Window.getWindows().mapNotNull { it.scene?.root as? DialogPane }.firstOrNull()

    /** Commits a value into a cell of the grid as its text field does, and answers the question with OK. */
    private fun editCell(editor: QueryEditor, row: Int, column: Int, value: String) {
        // Posted rather than waited on, because the commit opens the confirmation dialog that this
        // thread then looks for.
        javafx.application.Platform.runLater {
            val grid = editor.resultPanel.grid
            @Suppress("UNCHECKED_CAST")
            val col = grid.columns[column] as TableColumn<List<Any?>, Any?>
            // Fires the column's edit-commit event for the given row, as committing the cell's
            // editor does.
            Event.fireEvent(col, TableColumn.CellEditEvent<List<Any?>, Any?>(grid, TablePosition(grid, row, col), TableColumn.editCommitEvent(), value))
        }
        waitFor("the update is asked") { dialog()?.headerText == "Update the database" }
        fx { (dialog()!!.lookupButton(ButtonType.OK) as Button).fire() }
    }

    private fun editWritesTheRow(dbms: String, portVariable: String) {
        val editor = openEditor(dbms, portVariable)
        // The table is temporary, so it lives in the editor's own session, where the query below
        // must run as well.
        run(editor, "create temporary table br_grid (id int primary key, name varchar(20), qty int);\n" +
            "insert into br_grid values (1, 'a', 1), (2, 'b', 2);\nselect id, name, qty from br_grid order by id")
        fx { editor.editor().setText("select id, name, qty from br_grid order by id"); editor.execute() }
        waitFor("the query ran") { editor.idle && editor.resultPanel.grid.items.size == 2 }
        // Row 1, column 1 is the name cell; the quote in it's must reach the database intact.
        editCell(editor, 1, 1, "it's")
        waitFor("the query runs again with the new value") { editor.idle && editor.resultPanel.grid.items.getOrNull(1)?.get(1) == "it's" }
        // qty is an int column, so "many" is refused, and the database's message naming the value
        // shows in a dialog.
        editCell(editor, 0, 2, "many")
        waitFor("the database's message shows") { dialog()?.contentText?.contains("many") == true }
        fx { dialog()!!.scene.window.hide() }
        // The refused edit leaves the grid unchanged, and row 0 keeps qty 1.
        assertEquals(listOf(listOf(1, "a", 1), listOf(2, "it's", 2)), fx { editor.resultPanel.grid.items.map { it.toList() } })
    }

    @Test
    fun editedCellIsWrittenByItsKeyAndAnInvalidValueShowsTheDatabasesMessage() = editWritesTheRow("PostgreSQL", "PG_TEST_PORT")

    @Test
    fun editOnMariaDb() = editWritesTheRow("MariaDb", "MARIADB_TEST_PORT")

    @Test
    fun resultLargerThanAPageIsReadOnAndTheGridSavesItsRows() {
        val editor = openEditor("PostgreSQL", "PG_TEST_PORT")
        // 1200 rows are more than a page, yet the grid holds all of them once the editor is idle.
        run(editor, "select n, 'row ' || n as label from generate_series(1, 1200) n")
        assertEquals(1200, fx { editor.resultPanel.grid.items.size })
        val menu = fx { editor.resultPanel.grid.contextMenu.items.single() as Menu }
        // The context menu has a single submenu that lists every export format by its enum name,
        // in declaration order.
        assertEquals(ExportFormat.values().map { it.name }, menu.items.map { it.text })
        val file = Files.createTempFile("br_grid", ".csv").toFile()
        fx { editor.resultPanel.updateHandler().submit(ExportRequest(ExportFormat.CSV_TAB, file)) }
        val lines = file.readLines()
        assertEquals(listOf("n\tlabel", "1\trow 1"), lines.take(2))
        // A header line plus the 1200 data rows, tab-separated.
        assertEquals(1201, lines.size)
        file.delete()
    }
}
