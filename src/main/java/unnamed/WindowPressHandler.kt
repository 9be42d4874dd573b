package unnamed

import javafx.event.EventHandler
import javafx.scene.input.MouseEvent

/**
 * Starts a drag of the title bar: keeps where the pointer holds the window, and whether the window
 * may move (not full screen).
 */
internal class WindowPressHandler(private val window: WindowTitleBar) : EventHandler<MouseEvent> {
    override fun handle(evt: MouseEvent) {
        window.prevWidth = evt.screenX - window.stage.x
        window.prevHeight = evt.screenY - window.stage.y
        window.pressY = evt.screenY
        window.wasWindowed = !window.stage.isFullScreen
        window.movable = false
    }
}
