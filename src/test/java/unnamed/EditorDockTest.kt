/*
 * Opens a project window for an empty "shop" PostgreSQL project and runs two tests in it. The
 * first opens the SQL editor from the second menu and checks that its CodeEditor is docked outside
 * the QueryEditor panel. It then runs a statement over a live connection with Ctrl+Enter. The
 * second asks the AI chat pane to review a Groovy script, triggers completion with Ctrl+Space, and
 * accepts getSchemas. Both tests hide the window in finally, and the first also closes every query
 * executor it opened.
 */
package unnamed

import com.alravia.dbschema.schema.Project
import javafx.scene.control.MenuBar
import org.junit.jupiter.api.Assertions.assertEquals
import org.junit.jupiter.api.Assertions.assertTrue
import org.junit.jupiter.api.Test

/** The project window's SQL editor docked through EditorDockItem with its keys, and the AI chat's Groovy script review. Needs PG_TEST_PORT; runs under Xvfb. */
class EditorDockTest {

    @Test
    fun sqlEditorIsDockedThroughEditorDockItemAndCtrlEnterRunsItsStatement() {
        // The connector is built before the FX toolkit starts and is attached to the workspace
        // inside the first fx block.
        val connector = testConnector("PostgreSQL", "PG_TEST_PORT", "ed_dock")
        startFx()
        val workspace = fx { ProjectOpener(Project("shop", "PostgreSQL")).open(null, false) }
        try {
            fx {
                workspace.connector = connector
                ((workspace.root as javafx.scene.layout.BorderPane).top as MenuBar).menus[1].items.first { it.text == "SQL Editor" }.fire()
            }
            val panel = fx { workspace.getLayout().findNodes(QueryEditor::class.java).single() }
            val editor = fx { panel.editor() }
            // Walks the editor's parents up to the root; none of them may be the panel.
            assertTrue(fx { editor.parent != null && generateSequence(editor.parent) { it.parent }.none { it === panel } }, "the editor is docked on its own, outside its panel")
            // The docked editor must be the only CodeEditor in the layout.
            assertEquals(listOf(editor), fx { workspace.getLayout().findNodes(CodeEditor::class.java) })

            // Ctrl+Enter in the docked editor runs the statement (ScriptKeyHandler).
            fx {
                editor.setText("select 5 as five")
                // The boolean arguments are shift, control, alt and meta, so this is Enter with
                // Control held.
                editor.fireEvent(javafx.scene.input.KeyEvent(javafx.scene.input.KeyEvent.KEY_PRESSED, "", "", javafx.scene.input.KeyCode.ENTER, false, true, false, false))
            }
            // The result grid must hold one row with the single value 5.
            waitFor("the statement runs") { listOf(listOf<Any?>(5)) == fx { panel.resultPanel.grid.items.toList() } }
        } finally {
            fx { workspace.window.hide() }
            // Closes the executor of every query editor still in the layout, whether or not the
            // test passed.
            fx { workspace.getLayout().findNodes(QueryEditor::class.java) }.forEach { it.queryExecutor?.close() }
        }
    }

    @Test
    fun theAiChatsScriptReviewCompletesGroovyThroughTheLanguageServer() {
        startFx()
        val workspace = fx { ProjectOpener(Project("shop", "PostgreSQL")).open(null, false) }
        try {
            val chat = fx { workspace.getLayout().findNodes(ChatPane::class.java).single() }
            // runLater posts the review, so the test thread goes on to poll for it.
            javafx.application.Platform.runLater { chat.reviewScript("def n = project.getSch") }
            var editor: CodeEditor? = null
            waitFor("no script review") {
                // Searches every window's scene for a .code-editor node whose text starts with the
                // script under review.
                editor = fx { javafx.stage.Window.getWindows().mapNotNull { it.scene?.root?.lookup(".code-editor") as? CodeEditor }.firstOrNull { it.getText().startsWith("def n") } }
                editor != null
            }
            val groovy = editor!!
            assertEquals(SyntaxLanguage.Groovy, groovy.language)
            fx {
                groovy.requestFocus()
                // Column 22 is the end of "def n = project.getSch", which is 22 characters long,
                // so the caret sits just after getSch.
                groovy.document().setCaret(0, 22)
                // This is Space with Control held, which opens the completion list.
                groovy.fireEvent(javafx.scene.input.KeyEvent(javafx.scene.input.KeyEvent.KEY_PRESSED, "", "", javafx.scene.input.KeyCode.SPACE, false, true, false, false))
            }
            val popup = fx { (groovy.skin as CodeEditorSkin).inputHandler }
            waitFor("no Groovy completion") { fx { popup.items.any { it.text.startsWith("getSchemas") } } }
            fx { popup.items.first { it.text.startsWith("getSchemas") }.fire() }
            // Accepting the item replaces the typed prefix getSch instead of appending to it.
            assertEquals("def n = project.getSchemas", fx { groovy.getText() })
            fx { groovy.scene.window.hide() }
        } finally {
            fx { workspace.window.hide() }
        }
    }

    /**
     * Polls every 100 ms for up to 30 s and fails with `what` as the message once the time runs
     * out.
     */
    private fun waitFor(what: String, condition: () -> Boolean) {
        val end = System.currentTimeMillis() + 30_000
        while (!condition()) {
            assertTrue(System.currentTimeMillis() < end, what)
            Thread.sleep(100)
        }
    }
}
