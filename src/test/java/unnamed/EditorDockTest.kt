package unnamed

import com.alravia.dbschema.dbms.Dbms
import com.alravia.dbschema.schema.Project
import javafx.geometry.Point2D
import javafx.scene.control.MenuBar
import javafx.scene.control.TreeTableView
import javafx.scene.input.MouseButton
import javafx.scene.robot.Robot
import org.junit.jupiter.api.Assertions.assertEquals
import org.junit.jupiter.api.Assertions.assertTrue
import org.junit.jupiter.api.Test

/** The project window's SQL editor: docked through EditorDockItem, its keys, and units dragged in from the project tree. Needs PG_TEST_PORT; runs under Xvfb. */
class EditorDockTest {

    @Test
    fun sqlEditorIsDockedThroughEditorDockItemAndATableDraggedFromTheTreeIsInserted() {
        val connector = testConnector("PostgreSQL", "PG_TEST_PORT", "ed_dock")
        startFx()
        val project = Project("shop", "PostgreSQL").apply { createSchema("public").createTable("ed_items") }
        val workspace = fx { ProjectOpener(project).open(null, false).also { it.window.x = 0.0; it.window.y = 0.0 } }
        try {
            fx {
                workspace.connector = connector
                ((workspace.root as javafx.scene.layout.BorderPane).top as MenuBar).menus[1].items.first { it.text == "SQL Editor" }.fire()
            }
            val panel = fx { workspace.getLayout().findNodes(QueryEditor::class.java).single() }
            val editor = fx { panel.editor() }
            assertTrue(fx { editor.parent != null && generateSequence(editor.parent) { it.parent }.none { it === panel } }, "the editor is docked on its own, outside its panel")
            assertEquals(listOf(editor), fx { workspace.getLayout().findNodes(CodeEditor::class.java) })

            // Ctrl+Enter in the docked editor runs the statement (ScriptKeyHandler).
            fx {
                editor.setText("select 5 as five")
                editor.fireEvent(javafx.scene.input.KeyEvent(javafx.scene.input.KeyEvent.KEY_PRESSED, "", "", javafx.scene.input.KeyCode.ENTER, false, true, false, false))
            }
            waitFor("the statement runs") { listOf(listOf<Any?>(5)) == fx { panel.resultPanel.grid.items.toList() } }
            fx { editor.setText("") }

            // A table dragged from the project tree drops its SELECT into the editor (the quick tour, modal, closed first).
            val end = System.currentTimeMillis() + 5000
            while (System.currentTimeMillis() < end && fx { javafx.stage.Window.getWindows().none { it !== workspace.window && it.isShowing } }) Thread.sleep(100)
            fx { javafx.stage.Window.getWindows().filter { it !== workspace.window }.forEach { it.hide() } }
            val tree = fx { workspace.getLayout().findNodes(UnitTree::class.java).single().getTree() }
            val row = fx {
                fun find(item: javafx.scene.control.TreeItem<com.alravia.dbschema.diagram.model.TreeUnit>): javafx.scene.control.TreeItem<com.alravia.dbschema.diagram.model.TreeUnit>? =
                    if (item.value is TableEntity) item else item.children.firstNotNullOfOrNull { find(it) }?.also { item.isExpanded = true }
                val item = find(tree.root)!!
                tree.selectionModel.clearAndSelect(tree.getRow(item))
                item.value
            }.let { unit ->
                Thread.sleep(300)
                fx { tree.lookupAll(".tree-table-cell").first { (it as javafx.scene.control.TreeTableCell<*, *>).item === unit } }
            }
            val from = fx { row.localToScreen(row.layoutBounds.width / 4, row.layoutBounds.height / 2) }
            val to = fx { editor.localToScreen(editor.width / 2, editor.height / 2) }
            drag(fx { Robot() }, from, to)
            waitFor("nothing dropped") { fx { editor.getText() }.isNotEmpty() }
            assertEquals(fx { Dbms.get("PostgreSQL").getSelectQuery(project.schemas[0].tables[0], false) }, fx { editor.getText() })
        } finally {
            fx { workspace.window.hide() }
            fx { workspace.getLayout().findNodes(QueryEditor::class.java) }.forEach { it.queryExecutor?.close() }
        }
    }

    @Test
    fun theAiChatsScriptReviewCompletesGroovyThroughTheLanguageServer() {
        startFx()
        val workspace = fx { ProjectOpener(Project("shop", "PostgreSQL")).open(null, false) }
        try {
            val chat = fx { workspace.getLayout().findNodes(ChatPane::class.java).single() }
            javafx.application.Platform.runLater { chat.reviewScript("def n = project.getSch") }
            var editor: CodeEditor? = null
            waitFor("no script review") {
                editor = fx { javafx.stage.Window.getWindows().mapNotNull { it.scene?.root?.lookup(".code-editor") as? CodeEditor }.firstOrNull() }
                editor != null
            }
            val groovy = editor!!
            assertEquals(SyntaxLanguage.Groovy, groovy.language)
            fx {
                groovy.requestFocus()
                groovy.document().setCaret(0, 22)
                groovy.fireEvent(javafx.scene.input.KeyEvent(javafx.scene.input.KeyEvent.KEY_PRESSED, "", "", javafx.scene.input.KeyCode.SPACE, false, true, false, false))
            }
            val popup = fx { (groovy.skin as CodeEditorSkin).inputHandler }
            waitFor("no Groovy completion") { fx { popup.items.any { it.text.startsWith("getSchemas") } } }
            fx { popup.items.first { it.text.startsWith("getSchemas") }.fire() }
            assertEquals("def n = project.getSchemas", fx { groovy.getText() })
            fx { groovy.scene.window.hide() }
        } finally {
            fx { workspace.window.hide() }
        }
    }

    @Test
    fun draggedColumnsGiveASelectOfThemAndTablesOneEach() {
        val project = Project("shop", "PostgreSQL")
        val table = project.createSchema("public").createTable("ed_items")
        val id = table.createColumn("id", null)
        val name = table.createColumn("Name", null)
        val other = project.schemas[0].createTable("ed_other")
        assertEquals("SELECT * FROM \"public\".\"ed_other\";\nSELECT id, \"Name\" FROM \"public\".\"ed_items\"",
            Dbms.get("PostgreSQL").getScriptGenerator(listOf(id, other, name, table)).generate(StatementType.SELECT))
    }

    private fun drag(robot: Robot, from: Point2D, to: Point2D) {
        fx { robot.mouseMove(from); robot.mousePress(MouseButton.PRIMARY) }
        for (i in 1..20) {
            val x = from.x + (to.x - from.x) * i / 20
            val y = from.y + (to.y - from.y) * i / 20
            fx { robot.mouseMove(x, y) }
            Thread.sleep(30)
        }
        Thread.sleep(200)
        fx { robot.mouseRelease(MouseButton.PRIMARY) }
    }

    private fun waitFor(what: String, condition: () -> Boolean) {
        val end = System.currentTimeMillis() + 15_000
        while (!condition()) {
            assertTrue(System.currentTimeMillis() < end, what)
            Thread.sleep(100)
        }
    }
}
