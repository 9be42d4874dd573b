package unnamed

import javafx.application.Platform
import javafx.geometry.Insets
import javafx.geometry.Pos
import javafx.scene.control.Button
import javafx.scene.control.Label
import javafx.scene.control.TextField
import javafx.scene.input.KeyCode
import javafx.scene.input.KeyEvent
import javafx.scene.layout.HBox

/**
 * The bar above the editor that finds text as it is typed: Enter finds the next match, Shift+Enter
 * the previous one, Escape closes the bar.
 */
open class SearchBar(protected val editor: CodeEditor) : HBox(6.0) {
    protected val field = TextField().apply { promptText = "Find"; id = "find" }
    private val status = Label()

    init {
        padding = Insets(3.0, 6.0, 3.0, 6.0)
        alignment = Pos.CENTER_LEFT
        styleClass.add("search-bar")
        field.textProperty().addListener { _, _, text ->
            editor.searchText = text
            val doc = editor.document()
            doc.setSelection(doc.selection.start, doc.selection.start)
            found(editor.find(true, true, true, true))
        }
        field.setOnAction { found(editor.find(true, true, true, true)) }
        field.addEventFilter(KeyEvent.KEY_PRESSED) {
            if (it.code == KeyCode.ENTER && it.isShiftDown) {
                found(editor.find(false, true, true, true))
                it.consume()
            }
        }
        children.addAll(field, Button("\u2191").apply { setOnAction { found(editor.find(false, true, true, true)) } },
            Button("\u2193").apply { setOnAction { found(editor.find(true, true, true, true)) } })
        addControls()
        children.addAll(status, Button("\u00d7").apply { setOnAction { editor.handleEscape() } })
        // Keys typed here stay out of the editor; Escape goes on to close the bar, Tab moves between the fields.
        addEventHandler(KeyEvent.ANY) { if (it.code != KeyCode.ESCAPE) it.consume() }
        addEventFilter(KeyEvent.KEY_PRESSED) {
            if (it.code == KeyCode.TAB) {
                nextField()
                it.consume()
            }
        }
    }

    protected open fun addControls() {}

    protected open fun nextField() {}

    protected fun found(match: Boolean) {
        status.text = if (match || field.text.isEmpty()) "" else "No match"
    }

    /** The bar, with the selected text of one line to find. */
    fun open(selectedText: String): SearchBar {
        if (selectedText.isNotEmpty() && !selectedText.contains('\n')) field.text = selectedText
        editor.searchText = field.text
        return this
    }

    fun focusInput() = Platform.runLater {
        field.requestFocus()
        field.selectAll()
    }
}

/** The search bar with a replacement: Replace changes the selected match and finds the next, Replace All every match. */
class ReplaceBar(editor: CodeEditor) : SearchBar(editor) {
    private lateinit var replacement: TextField

    override fun nextField() = (if (field.isFocused) replacement else field).requestFocus()

    override fun addControls() {
        replacement = TextField().apply { promptText = "Replace"; id = "replace" }
        replacement.setOnAction { found(editor.replace(replacement.text)) }
        children.addAll(replacement, Button("Replace").apply { setOnAction { found(editor.replace(replacement.text)) } },
            Button("Replace All").apply { setOnAction { found(editor.replaceAll(replacement.text) > 0) } })
    }
}

/** The bar above the editor that takes a line number; Enter puts the caret on that line. */
class GotoBar(private val editor: CodeEditor) : HBox(6.0) {
    private val field = TextField().apply { promptText = "Line"; prefColumnCount = 8; id = "goto" }

    init {
        padding = Insets(3.0, 6.0, 3.0, 6.0)
        alignment = Pos.CENTER_LEFT
        field.setOnAction {
            val line = field.text.trim().toIntOrNull()
            if (line != null) {
                editor.handleEscape()
                editor.goToLine(line)
            }
        }
        children.addAll(Label("Go to line:"), field)
        addEventHandler(KeyEvent.ANY) { if (it.code != KeyCode.ESCAPE) it.consume() }
    }

    fun open() = Platform.runLater {
        field.clear()
        field.requestFocus()
    }
}
