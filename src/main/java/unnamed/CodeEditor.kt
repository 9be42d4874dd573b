package unnamed

import javafx.beans.value.ChangeListener
import javafx.scene.control.Control
import javafx.scene.control.Skin
import javafx.scene.control.SkinBase
import javafx.scene.control.TextArea

/**
 * The code editor control over a [TextDocument] (SQL, JSON, ...).
 */
class CodeEditor(val language: SyntaxLanguage, private val readOnly: Boolean = false) : Control() {

    private val document = TextDocument()

    fun document(): TextDocument = document

    fun isReadOnly(): Boolean = readOnly

    fun getText(): String = document.getText()

    fun setText(text: String) = document.setText(text).also { document.changeListeners.forEach { it.changed(null, 0, 0) } }

    fun showText(text: String?) = setText(text ?: "")

    /** The selected text, empty when nothing is selected. */
    fun getSelectedText(): String = if (document.hasSelection) document.getSelectedText() else ""

    /** Highlights a line, as for an error the database reported there; the plain skin puts the caret on it. */
    fun highlightLine(line: Int) {
        (skin as? PlainSkin)?.selectLine(line)
        document.setHighlight(line, 0, document.lineAtIndex(line).text.length)
    }

    override fun createDefaultSkin(): Skin<*> = PlainSkin(this)

    /**
     * Shows and edits the document as plain text; it stands in for the canvas skin (CodeEditorSkin,
     * still pending) and keeps caret, selection and text in the document.
     */
    private class PlainSkin(editor: CodeEditor) : SkinBase<CodeEditor>(editor) {
        private val area = TextArea()
        private var syncing = false

        init {
            val doc = editor.document()
            area.isEditable = !editor.isReadOnly()
            area.style = "-fx-font-family: monospace;"
            area.text = doc.getText()
            area.textProperty().addListener { _, _, text ->
                if (!syncing) {
                    syncing = true
                    doc.setText(text)
                    syncing = false
                }
                moveCaret(doc)
            }
            area.caretPositionProperty().addListener { _, _, _ -> moveCaret(doc) }
            area.selectionProperty().addListener { _, _, _ -> moveCaret(doc) }
            doc.changeListeners.add(ChangeListener { _, _, _ ->
                if (!syncing && area.text != doc.getText()) {
                    syncing = true
                    area.text = doc.getText()
                    syncing = false
                }
            })
            editor.focusedProperty().addListener { _, _, focused -> if (focused) area.requestFocus() }
            children.add(area)
        }

        fun selectLine(line: Int) {
            area.positionCaret(area.text.lines().take(line).sumOf { it.length + 1 })
        }

        private fun moveCaret(doc: TextDocument) {
            val selection = area.selection
            val start = position(doc, selection.start)
            val end = position(doc, selection.end)
            doc.setSelection(start, end)
            doc.cursor.copyFrom(position(doc, area.caretPosition))
        }

        private fun position(doc: TextDocument, offset: Int): EditorPosition {
            val before = area.text.take(offset)
            val line = before.count { it == '\n' }
            return EditorPosition(line.coerceAtMost(doc.getLastLineIndex()), offset - (before.lastIndexOf('\n') + 1))
        }
    }
}
