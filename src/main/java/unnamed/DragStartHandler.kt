/*
 * Starts a copy-mode drag from a task status cell, placing the cell item's description on the
 * dragboard as a string; empty cells start no drag.
 */
package unnamed

import javafx.event.Event
import javafx.event.EventHandler
import javafx.scene.input.ClipboardContent
import javafx.scene.input.MouseEvent
import javafx.scene.input.TransferMode

class DragStartHandler(private val dragSource: TaskStatusCell) : EventHandler<Event> {

    fun startDrag(event: MouseEvent) {
        if (!dragSource.isEmpty) {
            val dragboard = dragSource.startDragAndDrop(TransferMode.COPY)
            val clipboardContent = ClipboardContent()
            clipboardContent.putString(dragSource.item!!.description)
            dragboard.setContent(clipboardContent)
        }
    }

    override fun handle(event: Event) {
        // The cast is unconditional, so this handler must only be registered for mouse events or
        // it throws ClassCastException.
        startDrag(event as MouseEvent)
    }
}
