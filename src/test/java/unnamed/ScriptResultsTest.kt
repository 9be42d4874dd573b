/*
 * Opens a workspace with an SQL editor on the test PostgreSQL database and runs scripts through
 * it, each time waiting up to 20 seconds for the editor to report idle. A three-statement script
 * must add three result tabs after the first, with counts and timings in their labels and the
 * selected rows in the last grid. A failing script must leave two tabs, report the missing table
 * and highlight the failing line, moving the cursor there. A plain statement then selects the
 * first tab, and in read-only mode each statement of a script is refused.
 */
package unnamed

import com.alravia.dbschema.schema.Project
import javafx.scene.control.Label
import org.junit.jupiter.api.Assertions.assertEquals
import org.junit.jupiter.api.Assertions.assertTrue
import org.junit.jupiter.api.Test

/** Needs the PostgreSQL server of .ci/databases.sh (PG_TEST_PORT); runs under Xvfb. */
class ScriptResultsTest {

    @Test
    fun aScriptShowsOneResultTabAStatementAndAFailureMarksItsLine() {
        startFx()
        val connector = testConnector("PostgreSQL", "PG_TEST_PORT", "test")
        val workspace = fx { ProjectOpener(Project("shop", "PostgreSQL")).open(null, false).also { it.connector = connector; it.sqlEditor() } }
        val editor = fx { workspace.currentTab() }
        fun run(script: String) {
            fx {
                editor.editor().setText(script)
                editor.executeScript()
            }
            val end = System.currentTimeMillis() + 20_000
            while (!fx { editor.idle }) {
                assertTrue(System.currentTimeMillis() < end, "the script stays busy")
                Thread.sleep(50)
            }
        }
        try {
            run("create temporary table results_t (id int);\ninsert into results_t values (1), (2);\nselect id from results_t order by id")
            // The first tab is skipped; the script's statements fill the tabs after it, one each.
            val tabs = fx { editor.resultTabs.tabs.drop(1).map { it.content as RecordSource } }
            assertEquals(3, tabs.size)
            val summaries = fx { tabs.map { (it.top as Label).text } }
            assertTrue(summaries[1].startsWith("2 row(s) affected, ") && summaries[2].startsWith("2 rows, "), summaries.toString())
            // Each summary must end with a millisecond count or a seconds suffix, e.g. a label
            // starting "2 rows, " and ending "3 ms".
            assertTrue(summaries.all { Regex("\\d+ ms$|s$").containsMatchIn(it) }, summaries.toString())
            assertEquals(listOf(listOf<Any?>(1), listOf<Any?>(2)), fx { tabs[2].grid.items.toList() })

            run("select 1;\nselect id\n  from no_such_table")
            assertEquals(2, fx { editor.resultTabs.tabs.size })
            assertTrue(fx { editor.resultPanel.messages.items.last() }.contains("no_such_table"))
            assertTrue(fx { editor.editor().document().isHighlighted(2, 1) }, "the error's line is marked")
            assertEquals(2, fx { editor.editor().document().cursor.line })
            // A statement run after the script shows its rows in the first tab, brought to front.
            fx { editor.editor().setText("select 1"); editor.execute() }
            assertEquals(0, fx { editor.resultTabs.selectionModel.selectedIndex })
            // In read-only mode each statement of a script is refused, and the script ends.
            waitFor("the statement ran") { editor.idle }
            PreferenceStore.setString("readOnly", "true")
            try {
                fx { editor.editor().setText("select 1;\nselect 2"); editor.executeScript() }
                waitFor("each statement is refused") { editor.resultPanel.messages.items.last().contains("read-only") }
                waitFor("the script ends") { editor.idle }
            } finally {
                // The readOnly preference is removed in finally so it cannot leak into other
                // tests.
                PreferenceStore.remove("readOnly")
            }
        } finally {
            fx { workspace.window.hide() }
            // The editor's query executor is closed after the window is hidden, so its connection
            // to the database is released too.
            editor.queryExecutor?.close()
        }
    }
}
