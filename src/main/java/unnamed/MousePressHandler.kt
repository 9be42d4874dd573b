/*
 * On mouse press, moves the document cursor to the pointer and records the press point in scrollX
 * and scrollY. The drag and release handlers later compare against that point. For the primary
 * button it chooses the selection from the click count and modifiers, then refreshes the view and
 * shows the caret.
 */
package unnamed

import javafx.event.EventHandler
import javafx.scene.input.MouseButton
import javafx.scene.input.MouseEvent

internal class MousePressHandler(private val editor: CodeEditorSkin, private val control: CodeEditor?) :
    EventHandler<MouseEvent?> {
    public override fun handle(event: MouseEvent?) {
        this.onMousePressed(event)
    }

    fun onMousePressed(event: MouseEvent?) {
        val model: TextDocument = this.editor.peekModel()
        this.editor.moveCaretToPoint(event!!.getX(), event.getY(), model.cursor, !control!!.isReadOnly())
        this.editor.scrollX = event.getX()
        this.editor.scrollY = event.getY()
        // onMoved runs for every button, before any selection change.
        model.cursor.onMoved()
        if (MouseButton.PRIMARY == event.button) {
            model.blockMode = event.isAltDown
            // A triple click selects the whole line, from column 0 to the text length.
            if (event.clickCount == 3) {
                val ma: StatementText = model.lines.get(model.cursor.line)
                val selectStart: EditorPosition = EditorPosition(model.cursor.line, 0)
                val selectEnd: EditorPosition = EditorPosition(model.cursor.line, ma.text.length)
                model.setSelection(selectStart, selectEnd)
            } else if (event.clickCount == 2 && !model.hasSelection) {
                val ma: StatementText = model.lines.get(model.cursor.line)
                val selectStart: EditorPosition = EditorPosition(model.cursor.line, ma.previousWordStart(model.cursor.character))
                val selectEnd: EditorPosition = EditorPosition(model.cursor.line, ma.nextWordEnd(model.cursor.character))
                model.setSelection(selectStart, selectEnd)
                model.cursor.copyFrom(selectEnd)
            } else if (!event.isShiftDown && !event.isAltDown) {
                model.setSelection(model.cursor, model.cursor)
            } else {
                // With Shift or Alt held, the selection's other end is kept and only the target
                // moves to the cursor.
                model.selection.target.copyFrom(model.cursor)
            }
        }
        this.editor.updateView()
        this.editor.setCaretVisible()
    }
}
