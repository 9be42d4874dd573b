/*
 * During a mouse drag, moves the selection's target to the pointer and refreshes the view. With
 * the secondary button held, the drag pans the view by how far the pointer has moved since the
 * last recorded point. Otherwise it extends the selection, auto-scrolling while the pointer is in
 * the outer tenth of the view.
 */
package unnamed

import javafx.event.EventHandler
import javafx.scene.Cursor
import javafx.scene.input.MouseEvent

internal class MouseDragHandler(private val editor: CodeEditorSkin, private val control: CodeEditor?) :
    EventHandler<MouseEvent> {
    public override fun handle(event: MouseEvent) {
        this.onMouseDragged(event)
    }

    fun onMouseDragged(event: MouseEvent) {
        this.editor.moveCaretToPoint(
            event.getX(),
            event.getY(),
            this.editor.peekModel().selection.target,
            !control!!.isReadOnly()
        )

        if (event.isSecondaryButtonDown) {
            this.editor.view.getScene().setCursor(Cursor.HAND)
            // scrollX and scrollY hold the previous pointer point, set on press and after each pan
            // step. Moving right by 5 pixels therefore pans horizontally by -5.
            this.editor.view.panHorizontal(this.editor.scrollX - event.getX())
            this.editor.view.panVertical(this.editor.scrollY - event.getY())
            this.editor.scrollX = event.getX()
            this.editor.scrollY = event.getY()
        } else {
            // For a view 500 high, the view pans down 30 when y exceeds 450 and up 30 when y is
            // below 50.
            if (event.y > this.editor.view.height - this.editor.view.height / 10) {
                this.editor.view.panVertical(30.0)
            }
            if (event.y < this.editor.view.height / 10) {
                this.editor.view.panVertical(-30.0)
            }
            if (event.x > this.editor.view.width - this.editor.view.width / 10) {
                this.editor.view.panHorizontal(15.0)
            }
            if (event.x < this.editor.view.width / 10) {
                this.editor.view.panHorizontal(-15.0)
            }
            // The cursor follows the target, and holding Alt switches to block selection.
            this.editor.peekModel().selection.target.onMoved()
            this.editor.peekModel().cursor.copyFrom(this.editor.peekModel().selection.target)
            this.editor.peekModel().blockMode = event.isAltDown
        }
        this.editor.updateView()
    }
}
