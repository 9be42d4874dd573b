/*
 * Runs the editor's step mode, its run with parameters and its JSON insert against PostgreSQL in
 * one shared project window. The companion opens the project once, with the test connector and its
 * SQL editor, before all tests. After all tests it hides the window, ends the editor's session and
 * drops rs_steps and rs_json. count reads row totals through a separate connection. The tests
 * share the editor and its tables, so each one sets its own text and caret before running.
 */
package unnamed

import com.alravia.dbschema.schema.Project
import org.junit.jupiter.api.AfterAll
import org.junit.jupiter.api.Assertions.assertEquals
import org.junit.jupiter.api.Assertions.assertTrue
import org.junit.jupiter.api.BeforeAll
import org.junit.jupiter.api.Test

/** The SQL editor's step-by-step run, run with parameters and JSON insert; needs PostgreSQL (PG_TEST_PORT), runs under Xvfb. */
class SqlEditorTasksTest {

    companion object {
        private lateinit var workspace: Workspace2
        private lateinit var editor: QueryEditor
        /**
         * lazy, so the connector is only built when the setup first uses it.
         */
        private val connector by lazy { testConnector("PostgreSQL", "PG_TEST_PORT", "test") }

        @BeforeAll
        @JvmStatic
        fun open() {
            startFx()
            workspace = fx { ProjectOpener(Project("shop", "PostgreSQL")).open(null, false).also { it.connector = connector; it.sqlEditor() } }
            editor = fx { workspace.currentTab() }
        }

        @AfterAll
        @JvmStatic
        fun close() {
            fx { workspace.window.hide() }
            editor.queryExecutor?.close()
            connector.connect().use { it.createStatement().execute("drop table if exists rs_steps, rs_json") }
        }

        private fun count(table: String): Int = connector.connect().use { c ->
            c.createStatement().executeQuery("select count(*) from $table").use { it.next(); it.getInt(1) }
        }
    }

    @Test
    fun stepsRunEachStatementOnceAndAStepPutsTheCaretOnTheNextStatement() {
        fx {
            editor.editor().setText("create table rs_steps (id int);\ninsert into rs_steps values (1);\ninsert into rs_steps values (2)")
            // An empty selection at the start, so the first step begins with the first statement.
            editor.editor().document().setSelection(EditorPosition(0, 0), EditorPosition(0, 0))
            editor.executeStep()
        }
        waitFor("the step stays busy") { editor.idle }
        assertEquals(1, fx { editor.editor().document().cursor.line })
        assertEquals("Done", fx { editor.messageLabel.text })
        // executeSteps runs the two remaining inserts, leaving 2 rows.
        fx { editor.executeSteps() }
        waitFor("the steps stay busy") { editor.idle }
        assertEquals("Done.\nNo further statements left to execute.", fx { editor.messageLabel.text })
        assertEquals(2, count("rs_steps"))

        fx {
            editor.editor().setText("insert into rs_steps values (3);\ninsert into rs_steps\n  values ('x')")
            editor.editor().document().setSelection(EditorPosition(0, 0), EditorPosition(0, 0))
            editor.executeSteps()
        }
        waitFor("the failing step stays busy") { editor.idle }
        assertTrue(fx { editor.messageLabel.text }.contains("integer"), fx { editor.messageLabel.text })
        assertTrue(fx { editor.editor().document().isHighlighted(2, 1) }, "the error's line is marked")
        assertEquals(3, count("rs_steps"))
    }

    @Test
    fun aRunWithParametersFillsThemInAndKeepsTheValues() {
        fx {
            // @n is a named parameter, and runWithParameters offers a field for it.
            editor.editor().setText("select generate_series(1, @n)")
            editor.runWithParameters()
            QueryEditor.getParameterFields(editor).getValue("@n").text = "3"
            // The run button is the second child of the HBox that is itself the pane's second
            // child.
            val pane = editor.resultTabs.selectionModel.selectedItem.content as javafx.scene.layout.VBox
            ((pane.children[1] as javafx.scene.layout.HBox).children[1] as javafx.scene.control.Button).fire()
        }
        waitFor("the run gives no output") { QueryEditor.getOutputArea(editor).text.isNotEmpty() }
        try {
            // The output echoes the SQL with 3 in place of @n, followed by the row count; the
            // value is kept as a preference under @n, which is removed afterwards.
            assertTrue(fx { QueryEditor.getOutputArea(editor).text }.contains("select generate_series(1, 3)\n3 rows"))
            assertEquals("3", PreferenceStore.getString("@n"))
        } finally {
            PreferenceStore.remove("@n")
        }
    }

    @Test
    fun aJsonInsertAddsItsRowsAndAFailureShowsTheQueryAndMarksItsLine() {
        // Created here and dropped by close after all tests.
        connector.connect().use { it.createStatement().execute("create table rs_json (id int, name varchar(20))") }
        fun insert(text: String) {
            fx {
                editor.editor().setText(text)
                editor.insertJson()
            }
            // This waits on executing, where the other tests wait on idle.
            waitFor("the insert stays busy") { !editor.executing }
        }
        // json_populate_recordset turns the two-element array into rows shaped like rs_json, so
        // two rows are added.
        insert("insert into rs_json select * from json_populate_recordset(null::rs_json,\n '[{\"id\":1,\"name\":\"a\"},{\"id\":2,\"name\":\"b\"}]')")
        assertEquals(2, count("rs_json"))
        assertEquals("Insert done.", fx { editor.messages.messages.items.last() })

        insert("insert into rs_json\n select * from no_such_rows")
        assertTrue(fx { editor.messages.messages.items.last() }.contains("no_such_rows"))
        assertTrue(fx { editor.messages.messages.items.last() }.contains("Executed Query: insert into rs_json"))
        assertTrue(fx { editor.editor().document().isHighlighted(1, 1) }, "the error's line is marked")
        assertTrue(fx { !editor.editor().isDisabled })
    }
}
