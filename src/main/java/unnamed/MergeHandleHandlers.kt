package unnamed

import javafx.event.EventHandler
import javafx.scene.input.MouseEvent

/** A press on the merge handle starts a drag from the top-left cell of the selection. */
internal class HandlePressHandler(private val owner: SpreadsheetMergeDialog) : EventHandler<MouseEvent> {
    override fun handle(event: MouseEvent) {
        val range = owner.selectedRange() ?: return
        owner.dragging = true
        owner.dragStartRow = range.minRow
        owner.dragStartCol = range.minCol
        owner.dragEndRow = range.maxRow
        owner.dragEndCol = range.maxCol
        owner.updateSelectionRect()
        event.consume()
    }
}

/** Dragging the handle moves the far corner to the cell under the pointer (never above or left of the start). */
internal class HandleDragHandler(private val owner: SpreadsheetMergeDialog) : EventHandler<MouseEvent> {
    override fun handle(event: MouseEvent) {
        if (!owner.dragging) return
        val (row, col) = owner.findCellAt(event.screenX, event.screenY) ?: return
        owner.dragEndRow = maxOf(row, owner.dragStartRow)
        owner.dragEndCol = maxOf(col, owner.dragStartCol)
        owner.updateSelectionRect()
        event.consume()
    }
}

/** Releasing the handle merges the dragged range. */
internal class HandleReleaseHandler(private val owner: SpreadsheetMergeDialog) : EventHandler<MouseEvent> {
    override fun handle(event: MouseEvent) {
        if (!owner.dragging) return
        owner.dragging = false
        owner.selectionRect.isVisible = false
        owner.commitDrag()
        event.consume()
    }
}
