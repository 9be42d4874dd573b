/*
 * Watches key events for the Meta+Q quit shortcut and consumes the event only when the window is
 * not busy.
 */
package unnamed

import javafx.event.Event
import javafx.event.EventHandler
import javafx.scene.input.KeyCode
import javafx.scene.input.KeyEvent

private class QuitKeyHandler(private val window: Workspace2) : EventHandler<Event> {

    fun handleQuitShortcut(event: KeyEvent) {
        if (event.isMetaDown && event.code === KeyCode.Q) {
            if (!window.isBusy) event.consume()
        }
    }

    override fun handle(event: Event) {
        val keyEvent = event as KeyEvent
        handleQuitShortcut(keyEvent)
    }
}
