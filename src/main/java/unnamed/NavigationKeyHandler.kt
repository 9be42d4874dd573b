/*
 * Adapts KEY_PRESSED events to the private handleNavigation of an EditorKeyBindings through its
 * companion's dispatchNavigationEvent.
 */
package unnamed

import javafx.event.EventHandler
import javafx.scene.input.KeyEvent

internal class NavigationKeyHandler(private val editor: EditorKeyBindings) : EventHandler<KeyEvent> {

  fun handlePressedNavigation(event: KeyEvent) {
    EditorKeyBindings.dispatchNavigationEvent(this.editor, event)
  }

  override fun handle(event: KeyEvent) {
    this.handlePressedNavigation(event)
  }
}
