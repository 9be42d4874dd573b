/*
 * Handles a drop of text onto the editor. It moves a fresh position to the drop point and, unless
 * the control is read-only, inserts the dragboard string there before refreshing the view.
 */
package unnamed

import javafx.event.EventHandler
import javafx.scene.input.DragEvent
import javafx.scene.input.Dragboard

internal class DragDropHandler2(private val editor: CodeEditorSkin, private val control: CodeEditor?) :
    EventHandler<DragEvent?> {
    public override fun handle(event: DragEvent?) {
        this.onDragDropped(event)
    }

    fun onDragDropped(event: DragEvent?) {
        val dragboard: Dragboard = event!!.dragboard
        if (TextUtils.hasText(dragboard)) {
            val startPosition: EditorPosition = EditorPosition()
            this.editor.moveCaretToPoint(event.getX(), event.getY(), startPosition, !control!!.isReadOnly())
            val doc: TextDocument? = this.editor.peekModel()
            if (!control.isReadOnly()) {
                doc!!.insertAt(startPosition, event.dragboard.string)
            }
            this.editor.updateView()
        }
        // The drop is marked completed and consumed even when the dragboard has no text, so the
        // gesture always ends here.
        event.isDropCompleted = true
        event.consume()
    }
}
