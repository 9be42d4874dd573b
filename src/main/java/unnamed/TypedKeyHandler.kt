package unnamed

import javafx.event.EventHandler
import javafx.scene.input.KeyEvent

/**
 * Sends KEY_TYPED events to handleTyping by way of dispatchTypedEvent.
 */
internal class TypedKeyHandler(private val editor: EditorKeyBindings) : EventHandler<KeyEvent> {

  fun handleTyped(event: KeyEvent) {
    EditorKeyBindings.dispatchTypedEvent(this.editor, event)
  }

  override fun handle(event: KeyEvent) {
    this.handleTyped(event)
  }
}
