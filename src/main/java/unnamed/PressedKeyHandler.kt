/*
 * Passes each key event it receives straight to handleKeyEvent on the EditorKeyBindings given at
 * construction.
 */
package unnamed

import javafx.event.EventHandler
import javafx.scene.input.KeyEvent

internal class PressedKeyHandler(private val editor: EditorKeyBindings) : EventHandler<KeyEvent> {

  fun handlePressed(event: KeyEvent) {
    this.editor.handleKeyEvent(event)
  }

  override fun handle(event: KeyEvent) {
    this.handlePressed(event)
  }
}
