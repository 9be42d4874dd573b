package unnamed

import javafx.event.EventHandler
import javafx.scene.input.KeyCombination
import javafx.scene.input.KeyEvent

/** Key combinations and their handlers; a key event runs the handler of the first combination it matches. */
open class KeyMap : LinkedHashMap<KeyCombination, EventHandler<KeyEvent>>() {
    fun handleKeyEvent(event: KeyEvent) {
        entries.firstOrNull { it.key.match(event) }?.value?.handle(event)
    }
}
