/*
 * Exercises the code editor end to end: each UI test builds an editor (or a QueryEditor panel),
 * puts it in its own stage, and drives it by firing synthetic key, mouse and drag events straight
 * at the nodes, then reads text, selection and skin state back. Stages opened by show are
 * collected in stages and hidden after every test. Text entry goes through type, which turns each
 * newline into an ENTER press and every other character into a KEY_TYPED event, while shortcuts go
 * through press with the shortcut flag set. Completion and hover tests first build a Project with
 * a schema and tables so the editor has model names to offer. The tokenizer, EntityLookup and
 * SqlSyntaxChecker tests call those classes directly without any window.
 */
package unnamed

import com.alravia.dbschema.schema.ConnectorManager
import com.alravia.dbschema.schema.Project
import com.sun.javafx.scene.input.DragboardHelper
import com.sun.javafx.tk.Toolkit
import javafx.scene.Scene
import javafx.scene.input.ClipboardContent
import javafx.scene.input.DragEvent
import javafx.scene.input.TransferMode
import javafx.scene.control.Button
import javafx.scene.control.TextField
import javafx.scene.input.KeyCode
import javafx.scene.input.KeyEvent
import javafx.scene.input.MouseButton
import javafx.scene.input.MouseEvent
import javafx.scene.layout.Region
import javafx.stage.Stage
import org.junit.jupiter.api.AfterEach
import org.junit.jupiter.api.Assertions.assertEquals
import org.junit.jupiter.api.Assertions.assertNull
import org.junit.jupiter.api.Assertions.assertTrue
import org.junit.jupiter.api.Test

class CodeEditorTest {
    /**
     * Every stage opened by show during a test, so close can hide them afterwards instead of
     * leaving windows from earlier tests on screen.
     */
    private val stages = mutableListOf<Stage>()

    /**
     * JUnit 5 creates a new instance of the class for each test method by default, so this runs
     * before every test and the helpers below can rely on it.
     */
    init {
        startFx()
    }

    @AfterEach
    fun close() = stages.forEach { fx { it.hide() } }

    /**
     * Wraps root in a 700x400 scene on a new stage, records the stage for close, and returns the
     * same root so callers can chain on it.
     */
    private fun show(root: Region): Region {
        fx { stages.add(Stage().apply { scene = Scene(root, 700.0, 400.0); show() }) }
        return root
    }

    /**
     * Focus is requested only after show, since a node can take focus only once it is in a showing
     * scene.
     */
    private fun editor(language: SyntaxLanguage = SyntaxLanguage.SQL) = fx { CodeEditor(language) }.also { show(it); fx { it.requestFocus() } }

    /**
     * The event goes straight to the editor node, bypassing focus dispatch; the shortcut flag is
     * passed in the Control-down position of the KeyEvent constructor.
     */
    private fun press(editor: CodeEditor, code: KeyCode, shortcut: Boolean = false, shift: Boolean = false) = fx {
        KeyEvent.fireEvent(editor, KeyEvent(KeyEvent.KEY_PRESSED, "", "", code, shift, shortcut, false, false))
    }

    /**
     * For "a\nb" this fires KEY_TYPED "a", KEY_PRESSED ENTER, KEY_TYPED "b", one event per
     * character.
     */
    private fun type(editor: CodeEditor, text: String) = text.forEach { c ->
        if (c == '\n') press(editor, KeyCode.ENTER)
        else fx { KeyEvent.fireEvent(editor, KeyEvent(KeyEvent.KEY_TYPED, c.toString(), "", KeyCode.UNDEFINED, false, false, false, false)) }
    }

    /** The editor's skin; call it on the FX thread. */
    private fun skin(editor: CodeEditor) = editor.skin as CodeEditorSkin

    /**
     * Items with no text are cast to SuggestionMenuItem2 and labelled by their suggestion's
     * toString; any other text-less item type would fail the cast.
     */
    private fun popupLabels(editor: CodeEditor) = fx { skin(editor).inputHandler.items.map { it.text ?: (it as SuggestionMenuItem2).suggestion.toString() } }

    @Test
    fun sqlIsColouredByItsTokens() {
        // Whitespace yields no token, so the ten types come from: select, the string with a
        // doubled quote kept inside one token, the comma, the double-quoted name, from, t, the
        // line comment up to the newline, the block comment, 12 and @p.
        val tokens = Tokenizer.forLanguage(SyntaxLanguage.SQL)!!.tokenize("select 'it''s', \"Name\" from t -- note\n/* x */ 12 @p")
        assertEquals(listOf(TokenType.KEYWORD, TokenType.STRING, TokenType.DELIMITER, TokenType.STRING2, TokenType.KEYWORD,
            TokenType.IDENTIFIER, TokenType.COMMENT, TokenType.COMMENT, TokenType.NUMBER, TokenType.IDENTIFIER), tokens.map { it.type })
        // Offsets index the source with an exclusive end: "select " is 7 characters and the string
        // is 7 more, so the token spans 7 to 14.
        assertEquals("'it''s'", "select 'it''s'".substring(tokens[1].start, tokens[1].end))
        assertNull(Tokenizer.forLanguage(SyntaxLanguage.PlainText))
    }

    @Test
    fun typingEditsTheTextAndUndoTakesItBack() {
        val editor = editor()
        type(editor, "select 1\nfrom t")
        assertEquals("select 1\nfrom t", fx { editor.getText() })
        // Backspace at the end removes only the final "t".
        press(editor, KeyCode.BACK_SPACE)
        assertEquals("select 1\nfrom ", fx { editor.getText() })
        // Shift+HOME from the end of the second line selects back to that line's start, leaving
        // "from " selected.
        press(editor, KeyCode.HOME, shift = true)
        assertEquals("from ", fx { editor.getSelectedText() })
        // The cut keeps the first line and its newline; the clipboard now holds "from ".
        press(editor, KeyCode.X, shortcut = true)
        assertEquals("select 1\n", fx { editor.getText() })
        // The pauses keep the cut, the paste and the undo apart in time; the final undo is
        // expected to take back only the paste.
        Thread.sleep(600)
        press(editor, KeyCode.UP)
        press(editor, KeyCode.HOME)
        press(editor, KeyCode.V, shortcut = true)
        assertEquals("from select 1\n", fx { editor.getText() })
        Thread.sleep(600)
        press(editor, KeyCode.Z, shortcut = true)
        assertEquals("select 1\n", fx { editor.getText() })
    }

    @Test
    fun toggleCaseOfASelectionMadeBackwards() {
        val editor = editor()
        type(editor, "select name")
        // Shift+HOME from the end leaves the caret before the anchor, a backwards selection;
        // toggleCase must still act on the whole range.
        press(editor, KeyCode.HOME, shift = true)
        fx { editor.toggleCase() }
        assertEquals("SELECT NAME", fx { editor.getText() })
    }

    @Test
    fun draggingSelectsTextAndDroppedTextIsInserted() {
        val editor = editor()
        fx { editor.setText("select name from customers") }
        val canvas = fx { skin(editor).view.canvas() }
        // Fires a primary-button event at canvas point (x, 8), converted to scene coordinates,
        // with the primary button marked as down.
        fun mouse(type: javafx.event.EventType<MouseEvent>, x: Double) = fx {
            val at = canvas.localToScene(x, 8.0)
            MouseEvent.fireEvent(canvas, MouseEvent(type, at.x, at.y, 0.0, 0.0, MouseButton.PRIMARY, 1,
                false, false, false, false, true, false, false, false, false, false, null))
        }
        // Column n is placed at 5 + n character widths, every column taken as wide as 'm'; columns
        // 7 to 11 bound "name" in "select name from customers".
        val charWidth = fx { skin(editor).getCharWidth('m'.code) }
        mouse(MouseEvent.MOUSE_PRESSED, 5 + 7 * charWidth)
        mouse(MouseEvent.MOUSE_DRAGGED, 5 + 11 * charWidth)
        mouse(MouseEvent.MOUSE_RELEASED, 5 + 11 * charWidth)
        assertEquals("name", fx { editor.getSelectedText() })

        // Text dragged in from elsewhere is inserted where it is dropped.
        val dropped = fx {
            // Dragboard has no public constructor, so one is built through the internal helper on
            // a local clipboard to carry the dropped string.
            val board = DragboardHelper.createDragboard(Toolkit.getToolkit().createLocalClipboard())
            board.setContent(ClipboardContent().apply { putString("id, ") })
            val at = canvas.localToScene(5 + 7 * charWidth, 8.0)
            // Dropping "id, " at column 7 puts it just before "name".
            canvas.fireEvent(DragEvent(DragEvent.DRAG_DROPPED, board, at.x, at.y, 0.0, 0.0, TransferMode.COPY, null, null, null))
            editor.getText()
        }
        assertEquals("select id, name from customers", dropped)
    }

    @Test
    fun searchBarFindsReplaceBarReplacesGotoBarGoesToALine() {
        val editor = editor()
        fx { editor.setText("select id\nfrom orders\nwhere id > 1") }
        press(editor, KeyCode.F, shortcut = true)
        fx { (editor.lookup("#find") as TextField).text = "ID" }
        assertEquals("id", fx { editor.getSelectedText() })
        assertEquals(0, fx { editor.document().selection.start.line })
        fx { (editor.lookup("#find") as TextField).fireEvent(javafx.event.ActionEvent()) }
        assertEquals(2, fx { editor.document().selection.start.line })

        press(editor, KeyCode.ESCAPE)
        press(editor, KeyCode.R, shortcut = true)
        fx {
            (editor.lookup("#find") as TextField).text = "id"
            (editor.lookup("#replace") as TextField).text = "order_id"
            // single fails unless exactly one button is labelled "Replace All".
            editor.lookupAll(".button").map { it as Button }.single { it.text == "Replace All" }.fire()
        }
        // Both occurrences change; "orders" stays as it was because it contains no "id".
        assertEquals("select order_id\nfrom orders\nwhere order_id > 1", fx { editor.getText() })

        press(editor, KeyCode.ESCAPE)
        press(editor, KeyCode.G, shortcut = true)
        fx { (editor.lookup("#goto") as TextField).apply { text = "3" }.fireEvent(javafx.event.ActionEvent()) }
        assertEquals(2, fx { editor.document().cursor.line })
        // An empty top slot of the view means the goto bar is gone once it has moved the cursor.
        assertNull(fx { skin(editor).view.top })
    }

    @Test
    fun sqlEditorCompletesTablesAndTheColumnsOfAnAlias() {
        val project = Project("shop", "PostgreSQL")
        val schema = project.createSchema("public")
        schema.createTable("customers").apply { createColumn("id", null); createColumn("name", null) }
        schema.createTable("orders").createColumn("total", null)
        val connector = ConnectorManager.createConnector("t", "PostgreSQL", null, null, null, "127.0.0.1", 1, "shop", "u", false)
        val panel = fx { QueryEditor(connector, project) }
        show(panel)
        val editor = panel.editor()
        fx { editor.requestFocus() }
        type(editor, "select * from c")
        // With the prefix "c" only customers matches, so orders is not offered.
        press(editor, KeyCode.SPACE, shortcut = true)
        assertEquals(listOf("customers"), popupLabels(editor))
        // Firing the item replaces the typed prefix "c" with the whole table name.
        fx { skin(editor).inputHandler.items[0].fire() }
        assertEquals("select * from customers", fx { editor.getText() })
        // " c" makes c an alias of customers, so after "c." the popup lists that table's columns
        // in their created order.
        type(editor, " c where c.")
        press(editor, KeyCode.SPACE, shortcut = true)
        assertEquals(listOf("id", "name"), popupLabels(editor))
    }

    @Test
    fun eachTableOfACommaListKnowsItsAlias() {
        val project = Project("shop", "PostgreSQL")
        val schema = project.createSchema("public")
        schema.createTable("customers").createColumn("name", null)
        schema.createTable("orders").createColumn("total", null)
        val lookup = EntityLookup(project)
        // The first argument is the whole text and the second the text up to the caret; o is the
        // alias of the second table in the comma list and must resolve to orders, not customers.
        lookup.search("select o. from customers c, orders o", "select o.")
        assertEquals(listOf("total"), mutableListOf<Suggestion>().also { lookup.collect(it, false) }.map { it.toString() })
    }

    @Test
    fun sqlEditorOffersTheTablesAfterAPauseInTyping() {
        val project = Project("shop", "PostgreSQL")
        project.createSchema("public").createTable("customers").createColumn("id", null)
        val connector = ConnectorManager.createConnector("t", "PostgreSQL", null, null, null, "127.0.0.1", 1, "shop", "u", false)
        val panel = fx { QueryEditor(connector, project) }
        show(panel)
        val editor = panel.editor()
        fx { editor.requestFocus() }
        type(editor, "select * from c")
        // No completion key is pressed here; the popup must open by itself, so the test polls
        // until it shows.
        waitFor("no completion after the pause") { editor.isPopupShowing }
        assertEquals(listOf("customers"), popupLabels(editor))
        assertTrue(fx { editor.document().scratchRange.covers(editor.document().cursor) })
    }

    @Test
    fun hoverOnAModelNameDescribesItAndAnAliasedColumn() {
        val project = Project("shop", "PostgreSQL")
        project.createSchema("public").createTable("customers").createColumn("name", null)
        val connector = ConnectorManager.createConnector("t", "PostgreSQL", null, null, null, "127.0.0.1", 1, "shop", "u", false)
        val panel = fx { QueryEditor(connector, project) }
        show(panel)
        val editor = panel.editor()
        fx { editor.setText("select c.name from customers c") }
        // In "select c.name from customers c", column 22 lies inside customers (19 to 27) and
        // column 10 inside name (9 to 12), reached through the alias c.
        assertEquals("public.customers", fx { editor.tooltipProvider!!(EditorPosition(0, 22)) })
        assertEquals("customers.name", fx { editor.tooltipProvider!!(EditorPosition(0, 10)) })
        // The hovered range starts at 9, the start of "name", not at the alias before the dot.
        assertEquals(9, fx { editor.hoverResolver!!(EditorPosition(0, 10))!!.startCharacter })
        // Column 2 is inside the keyword select, which has no tooltip.
        assertNull(fx { editor.tooltipProvider!!(EditorPosition(0, 2)) })
    }

    @Test
    fun statementWithASyntaxErrorIsMarked() {
        val editor = editor()
        fx {
            editor.setText("select 1;\nselect 'abc from t")
            // The caret is put inside the second statement, whose string literal is never closed,
            // before validating.
            editor.document().setCaret(1, 3)
            editor.validate()
        }
        assertEquals("Unclosed string literal", fx { editor.document().overlayTextAt(EditorPosition(1, 1)) })
        // The first statement is complete and gets no overlay.
        assertTrue(fx { !editor.document().hasOverlay(0, 1) })
        assertEquals("Unmatched ')'", SqlSyntaxChecker.findSyntaxIssue("select (1))")?.message)
        assertEquals("Unmatched '('", SqlSyntaxChecker.findSyntaxIssue("select ((1)")?.message)
        assertEquals("Unclosed block comment", SqlSyntaxChecker.findSyntaxIssue("select 1 /* x")?.message)
        // Doubled quotes, quoted identifiers and brackets or quotes inside line and block comments
        // are all ignored, so nothing is reported.
        assertNull(SqlSyntaxChecker.findSyntaxIssue("select 'it''s', \"a\" -- (\nfrom t /* ' */"))
    }

    @Test
    fun groovyEditorCompletesThroughTheLanguageServer() {
        val editor = editor(SyntaxLanguage.Groovy)
        fx {
            editor.setText("def n = project.getSch")
            // Column 22 is the end of "def n = project.getSch", so completion works on the prefix
            // getSch.
            editor.document().setCaret(0, 22)
        }
        press(editor, KeyCode.SPACE, shortcut = true)
        // The Groovy items can arrive some time after the key press, so the test polls for them.
        waitFor("no Groovy completion") { skin(editor).inputHandler.items.any { it.text.startsWith("getSchemas") } }
        fx { skin(editor).inputHandler.items.first { it.text.startsWith("getSchemas") }.fire() }
        // Firing the item replaces "getSch" with "getSchemas" and inserts no parentheses.
        assertEquals("def n = project.getSchemas", fx { editor.getText() })
    }
}
