/*
 * Accepts copy or move transfers for drags that carry text and come from outside the editor's own
 * view. Drags that start in the view itself, or that carry no text, are neither accepted nor
 * consumed.
 */
package unnamed

import javafx.event.EventHandler
import javafx.scene.input.DragEvent
import javafx.scene.input.Dragboard
import javafx.scene.input.TransferMode

internal class DragOverHandler(private val editor: CodeEditorSkin) : EventHandler<DragEvent?> {
    public override fun handle(event: DragEvent?) {
        this.onDragOver(event)
    }

    fun onDragOver(event: DragEvent?) {
        if (event!!.gestureSource !== this.editor.view) {
            val dragboard: Dragboard = event.dragboard
            if (TextUtils.hasText(dragboard)) {
                event.acceptTransferModes(*TransferMode.COPY_OR_MOVE)
                event.consume()
            }
        }
    }
}
