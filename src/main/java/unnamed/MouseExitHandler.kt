package unnamed

import javafx.event.EventHandler
import javafx.scene.Cursor
import javafx.scene.input.MouseEvent

/** When the pointer leaves the text: the hover tooltip closes and the pointer takes its default shape again. */
internal class MouseExitHandler(private val editor: CodeEditorSkin) : EventHandler<MouseEvent> {
    override fun handle(event: MouseEvent) {
        editor.tooltip.hide()
        editor.view.scene?.cursor = Cursor.DEFAULT
    }
}
