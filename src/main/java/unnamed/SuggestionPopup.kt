package unnamed

import javafx.scene.control.ContextMenu

/** The completion popup of an editor, shown under the caret. */
class SuggestionPopup(private val skin: CodeEditorSkin) : ContextMenu() {

    fun showPopup() {
        val canvas = skin.view.canvas()
        if (canvas.scene == null) return
        val x = skin.caretX.coerceAtLeast(0.0)
        val y = if (skin.caretY > 0) skin.caretY + 4 else 0.0
        val point = canvas.localToScreen(x, y) ?: return
        show(canvas, point.x, point.y)
    }
}
