/*
 * On mouse release, treats a primary single click as a click when the pointer moved less than 3
 * pixels on each axis from the press point. For such a click it resolves pointerPosition and
 * passes it to the control's optional onClick callback. The hover cursor is restored in every
 * case.
 */
package unnamed

import javafx.event.EventHandler
import javafx.scene.input.MouseButton
import javafx.scene.input.MouseEvent
import kotlin.math.abs

internal class MouseReleaseHandler(private val editor: CodeEditorSkin, private val control: CodeEditor?) :
    EventHandler<MouseEvent?> {
    override fun handle(event: MouseEvent?) {
        this.onMouseReleased(event)
    }

    fun onMouseReleased(event: MouseEvent?) {
        if (MouseButton.PRIMARY == event!!.button && event.clickCount == 1 && abs(this.editor.scrollX - event.getX()) < 3 && abs(this.editor.scrollY - event.getY()) < 3) {
            this.editor.moveCaretToPoint(event.getX(), event.getY(), this.editor.pointerPosition, false)
            control!!.onClick?.invoke(this.editor.pointerPosition)
        }
        this.editor.view.getScene().setCursor(this.editor.getHoverCursor())
    }
}
