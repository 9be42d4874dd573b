/*
 * On each mouse move, resolves the document position under the pointer into editor.pointerPosition
 * and picks tooltip text. The document's overlay text wins, and the control's tooltip provider is
 * asked only when there is none. The tooltip is reshown only when it is hidden or its text
 * differs, and it is hidden when neither source yields text.
 */
package unnamed

import javafx.event.EventHandler
import javafx.scene.input.MouseEvent

internal class HoverHandler(private val editor: CodeEditorSkin, private val control: CodeEditor?) :
    EventHandler<MouseEvent> {
    override fun handle(event: MouseEvent) {
        this.onMouseMoved(event)
    }

    fun onMouseMoved(event: MouseEvent) {
        this.editor.moveCaretToPoint(event.getX(), event.getY(), this.editor.pointerPosition, false)
        val message: String? = this.editor.peekModel().overlayTextAt(this.editor.pointerPosition)
        var tooltipFromProvider: String? = null
        if (message == null) tooltipFromProvider = control!!.tooltipProvider?.invoke(this.editor.pointerPosition)
        val text: String? = if (message != null) message else tooltipFromProvider
        if (text != null) {
            if (!this.editor.tooltip.isShowing || this.editor.tooltip.text != text) {
                // The last argument is true only when the text came from the provider.
                this.editor.showTooltip(text, event, tooltipFromProvider != null)
            }
        } else if (this.editor.tooltip.isShowing) {
            this.editor.tooltip.hide()
        }
        this.editor.updateHover()
        this.editor.view.getScene().setCursor(this.editor.getHoverCursor())
    }
}
