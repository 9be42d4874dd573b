package unnamed

import javafx.scene.input.MouseEvent
import javafx.scene.shape.Rectangle

/**
 * A rectangle moved by dragging it and resized by dragging its bottom-right [corner] (which the
 * owner adds to the same parent).
 */
class ResizableNode(x: Double, y: Double, width: Double, height: Double) : Rectangle(x, y, width, height) {

    var anchorX = Double.MIN_VALUE
    var anchorY = Double.MIN_VALUE

    val corner = Rectangle(8.0, 8.0)

    init {
        addEventHandler(MouseEvent.MOUSE_PRESSED, ResetMoveAnchorHandler(this))
        addEventHandler(MouseEvent.MOUSE_DRAGGED, MoveHandler(this))
        corner.xProperty().bind(xProperty().add(widthProperty()).subtract(8.0))
        corner.yProperty().bind(yProperty().add(heightProperty()).subtract(8.0))
        corner.addEventHandler(MouseEvent.MOUSE_PRESSED, ResetResizeAnchorHandler(this))
        corner.addEventHandler(MouseEvent.MOUSE_DRAGGED, ResizeHandler(this))
    }
}
