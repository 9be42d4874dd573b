package unnamed

import javafx.scene.control.ScrollPane
import javafx.scene.input.MouseEvent
import javafx.scene.layout.Region

/**
 * A scroll pane that pans its content while the secondary button drags over it.
 */
class ScrollPaneHolder(private val contentPane: Region) : ScrollPane(contentPane) {

    /** The pointer's last position in this pane, as the drag handlers read and set it. */
    class DragPoint {
        var x = 0.0
        var y = 0.0

        fun set(x: Double, y: Double) {
            this.x = x
            this.y = y
        }
    }

    private val dragPoint = DragPoint()

    init {
        addEventFilter(MouseEvent.MOUSE_PRESSED, DragScrollHandler(this))
        addEventFilter(MouseEvent.MOUSE_DRAGGED, ScrollDragHandler(this))
        addEventFilter(MouseEvent.MOUSE_DRAGGED, DragScrollHandler(this))
        // A pan does not also drag what is under the pointer.
        addEventFilter(MouseEvent.MOUSE_DRAGGED) { if (it.isSecondaryButtonDown) it.consume() }
    }

    fun getContentPane(): Region = contentPane

    fun getNode(): Region = contentPane

    companion object {
        @JvmStatic fun getDragPoint(holder: ScrollPaneHolder): DragPoint = holder.dragPoint
    }
}
