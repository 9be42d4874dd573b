/*
 * Exercises the SQL editor against a PostgreSQL test database. It covers script runs, a single
 * statement at the caret with its error marked, opening from a project window, running SQL sent
 * from the chat pane, and bind parameters asked for in a dialog. connector skips the test when
 * PG_TEST_PORT is unset and otherwise builds a connector to the shop database on the local host.
 * Each editor opened is recorded and closed after its test, and waitIdle polls until the editor
 * has finished.
 */
package unnamed

import com.alravia.dbschema.schema.Connector
import com.alravia.dbschema.schema.ConnectorManager
import com.alravia.dbschema.schema.Project
import javafx.scene.control.MenuBar
import javafx.scene.Scene
import javafx.stage.Stage
import org.junit.jupiter.api.Assertions.assertEquals
import org.junit.jupiter.api.Assertions.assertTrue
import org.junit.jupiter.api.Assumptions.assumeTrue
import org.junit.jupiter.api.AfterEach
import org.junit.jupiter.api.Test

/** Needs the PostgreSQL server of .ci/databases.sh (PG_TEST_PORT); runs under Xvfb. */
class SqlEditorTest {

    private fun connector(): Connector {
        val port = System.getenv("PG_TEST_PORT")
        // An unset port turns the test into a skip, not a failure.
        assumeTrue(port != null, "PG_TEST_PORT is not set")
        startFx()
        return ConnectorManager.createConnector("test", "PostgreSQL", null, null, null, "127.0.0.1", port!!.toInt(), "shop", "tester", false)
            .also { it.password = "tester-pw" }
    }

    private fun openEditor(): QueryEditor {
        val connector = connector()
        return fx { QueryEditor(connector).also { Stage().apply { scene = Scene(it, 800.0, 600.0) }.show() } }.also { editors.add(it) }
    }

    private val editors = mutableListOf<QueryEditor>()

    @AfterEach
    fun closeEditors() = editors.forEach { fx { it.scene.window.hide() }; it.queryExecutor?.close() }

    private fun waitIdle(editor: QueryEditor) {
        // Polls every 50 ms and fails once 20 seconds have passed.
        val end = System.currentTimeMillis() + 20_000
        while (!fx { editor.idle }) {
            assertTrue(System.currentTimeMillis() < end, "the editor stays busy")
            Thread.sleep(50)
        }
        fx {}
    }

    @Test
    fun scriptRunsStatementByStatementAndTheGridShowsTheLastRows() {
        val editor = openEditor()
        fx {
            editor.editor().setText("""
                create temporary table t_edit (id int, name varchar(20));
                insert into t_edit values (1, 'a;b'), (2, 'c'); -- two rows
                select id, name from t_edit order by id
            """.trimIndent())
            // The semicolon inside 'a;b' and the trailing -- comment must not split the script,
            // which runs as three statements; the grid shows the last select.
            editor.executeScript()
        }
        waitIdle(editor)
        val panel = editor.resultPanel
        assertEquals(listOf("id", "name"), fx { panel.grid.columns.map { it.text } })
        assertEquals(listOf(listOf(1, "a;b"), listOf(2, "c")), fx { panel.grid.items.toList() })
        // The insert's message counts both of its rows.
        assertTrue(fx { panel.messages.items.contains("2 row(s) affected") }, fx { panel.messages.items.toString() })
    }

    @Test
    fun typedStatementRunsAndAnErrorShowsTheProgramsMessageAtItsLine() {
        val editor = openEditor()
        fx {
            val code = editor.editor()
            code.requestFocus()
            code.appendCode("select 1 as one;\n\nselect name\n  from no_such_table")
            code.document().setCaret(3, 19)
            editor.execute()
        }
        // Running must leave the editor's text as it was.
        assertEquals("select 1 as one;\n\nselect name\n  from no_such_table", fx { editor.editor().getText() })
        waitIdle(editor)
        val session = editor.queryExecutor!!
        val message = session.lastError!!
        assertTrue(message.contains("no_such_table"), message)
        assertEquals(message, fx { editor.resultPanel.messages.items.last() })
        assertTrue(fx { editor.editor().document().isHighlighted(3, 1) }, "the error's line is marked")

        fx {
            editor.editor().document().setCaret(0, 3)
            editor.execute()
        }
        waitIdle(editor)
        assertEquals(listOf(listOf<Any?>(1)), fx { editor.resultPanel.grid.items.toList() })
    }

    @Test
    fun projectWindowOpensTheSqlEditorOnceConnected() {
        val connector = connector()
        val workspace = fx { ProjectOpener(Project("shop", "PostgreSQL")).open(null, false) }
        // The SQL Editor item sits in the second menu of the window's menu bar and stays disabled
        // until a connector is set.
        val item = fx { ((workspace.root as javafx.scene.layout.BorderPane).top as MenuBar).menus[1].items.first { it.text == "SQL Editor" } }
        assertTrue(fx { item.isDisable }, "no SQL editor without a connection")
        fx {
            workspace.connector = connector
            item.fire()
        }
        // Firing the item adds exactly one editor to the layout, bound to that connector.
        val editor = fx { workspace.getLayout().findNodes(QueryEditor::class.java).single() }.also { editors.add(it) }
        assertEquals(connector, editor.connection)
        // An AI answer's Run button puts its SQL into that editor and runs it.
        fx { workspace.getLayout().findNodes(ChatPane::class.java).single().runQuery(" select 7 as seven\n") }
        waitIdle(editor)
        // The leading space and the trailing newline are trimmed before the SQL goes into the
        // editor.
        assertEquals("select 7 as seven", fx { editor.editor().getText() })
        assertEquals(listOf(listOf<Any?>(7)), fx { editor.resultPanel.grid.items.toList() })
        fx { workspace.window.hide() }
    }

    @Test
    fun bindParametersAreAskedForAndFilledIn() {
        val editor = openEditor()
        fx { editor.editor().setText("select @name as name, ? + 1 as n") }
        // Posted rather than waited on, because execute opens the parameter dialog that this
        // thread then polls for, every 50 ms for up to ten seconds.
        javafx.application.Platform.runLater { editor.execute() }
        val end = System.currentTimeMillis() + 10_000
        var pane: javafx.scene.control.DialogPane? = null
        while (pane == null) {
            assertTrue(System.currentTimeMillis() < end, "no parameter dialog")
            Thread.sleep(50)
            pane = fx { javafx.stage.Window.getWindows().filter { (it as? Stage)?.title == "Query Parameters" }.firstNotNullOfOrNull { it.scene?.root as? javafx.scene.control.DialogPane } }
        }
        fx {
            // The fields follow the parameters in text order: @name first, then ?.
            val fields = pane.lookupAll(".text-field").map { it as javafx.scene.control.TextField }
            fields[0].text = "O'Brien"
            fields[1].text = "41"
            (pane.lookupButton(javafx.scene.control.ButtonType.OK) as javafx.scene.control.Button).fire()
        }
        waitIdle(editor)
        // The quote in O'Brien comes back intact, and 41 + 1 gives 42.
        assertEquals(listOf(listOf<Any?>("O'Brien", 42)), fx { editor.resultPanel.grid.items.toList() })
    }
}
