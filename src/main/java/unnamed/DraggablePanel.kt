/*
 * Header handlers record a press point in the anchor fields, move the panel while dragging and
 * clear the anchors on release. They reach those private fields through the companion accessors.
 * Maximising is driven by the maximized property: its listener saves or restores the geometry.
 */
package unnamed

import javafx.beans.property.BooleanProperty
import javafx.beans.property.SimpleBooleanProperty
import javafx.scene.Node
import javafx.scene.control.Label
import javafx.scene.input.MouseEvent
import javafx.scene.layout.BorderPane
import javafx.scene.layout.Region

/**
 * A panel floating in a pane: dragged by its title, brought to front when pressed, maximised to
 * its parent on a double click on the title (and put back on the next).
 */
open class DraggablePanel(title: String, content: Node) : BorderPane() {

    /**
     * Setting this to true maximises and setting it to false restores; the listener in init does
     * both.
     */
    private val maximized = SimpleBooleanProperty(false)
    /**
     * Double.MIN_VALUE is the smallest positive double, not a negative one; here it marks that no
     * drag is in progress.
     */
    private var anchorX = Double.MIN_VALUE
    private var anchorY = Double.MIN_VALUE
    /**
     * Holds layoutX, layoutY, prefWidth and prefHeight from before maximising; null while not
     * maximised.
     */
    private var restore: DoubleArray? = null

    /** Called whenever a drag moved the panel. */
    var onPositionChanged: (() -> Unit)? = null

    init {
        val header = Label(title)
        header.maxWidth = Double.MAX_VALUE
        top = header
        center = content
        // Registered on the whole panel, so a press anywhere raises it, while the drag handlers
        // listen only on the header.
        addEventHandler(MouseEvent.MOUSE_PRESSED, ToFrontHandler(this))
        header.addEventHandler(MouseEvent.MOUSE_PRESSED, StartDragHandler(this))
        header.addEventHandler(MouseEvent.MOUSE_DRAGGED, DragHandler(this))
        header.addEventHandler(MouseEvent.MOUSE_RELEASED, ResetDragHandler(this))
        header.addEventHandler(MouseEvent.MOUSE_CLICKED, DoubleClickMaximizeHandler(this))
        maximized.addListener { _, _, max ->
            val area = parent as? Region
            // Without a Region parent nothing changes and restore stays null, so the next toggle
            // does nothing either.
            if (max && area != null) {
                restore = doubleArrayOf(layoutX, layoutY, prefWidth, prefHeight)
                relocate(0.0, 0.0)
                // The parent's size is taken once, so the panel does not follow later resizes of
                // the parent.
                setPrefSize(area.width, area.height)
            } else restore?.let {
                relocate(it[0], it[1])
                setPrefSize(it[2], it[3])
                // Cleared so that a repeated restore changes nothing.
                restore = null
            }
        }
    }

    fun maximizedProperty(): BooleanProperty = maximized

    fun notifyPositionChanged() {
        onPositionChanged?.invoke()
    }

    companion object {
        /**
         * Returns both anchors to the no-drag marker.
         */
        @JvmStatic fun resetAnchor(panel: DraggablePanel) {
            panel.anchorX = Double.MIN_VALUE
            panel.anchorY = Double.MIN_VALUE
        }

        @JvmStatic fun getAnchorX(panel: DraggablePanel): Double = panel.anchorX

        @JvmStatic fun getAnchorY(panel: DraggablePanel): Double = panel.anchorY

        @JvmStatic fun setAnchorX(panel: DraggablePanel, x: Double) {
            panel.anchorX = x
        }

        @JvmStatic fun setAnchorY(panel: DraggablePanel, y: Double) {
            panel.anchorY = y
        }
    }
}
