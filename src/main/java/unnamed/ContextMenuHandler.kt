/*
 * Shows the editor's context menu on a mouse event with the secondary button held, and hides it on
 * any other mouse event. Each time it is shown, the menu is rebuilt by MenuBuilder from a fixed
 * list of action keys and the control's messages. The control's optional extra items are then
 * added, and the menu opens at the pointer's screen position.
 */
package unnamed

import javafx.event.EventHandler
import javafx.scene.Node
import javafx.scene.control.MenuItem
import javafx.scene.input.MouseEvent

internal class ContextMenuHandler(private val editor: CodeEditorSkin, private val control: CodeEditor?) :
    EventHandler<MouseEvent?> {
    public override fun handle(event: MouseEvent?) {
        this.onShowMenu(event)
    }

    fun onShowMenu(event: MouseEvent?) {
        if (event!!.isSecondaryButtonDown) {
            MenuBuilder.populate(
                this.editor.contextMenu,
                control!!.messages,
                *arrayOf<String>(
                    "copy",
                    "paste",
                    "cut",
                    "separator",
                    "find",
                    "replace",
                    "goToLine",
                    "separator",
                    "undo",
                    "redo"
                )
            )
            val items: List<MenuItem?>? = control.extraMenuItems?.invoke()
            if (items != null && !items.isEmpty()) {
                // Extra items are appended only when the populated menu already has entries, so an
                // empty menu stays empty.
                if (!this.editor.contextMenu.getItems().isEmpty()) this.editor.contextMenu.getItems()
                    .addAll(items)
            }
            this.editor.contextMenu.show(this.editor.view as Node?, event.screenX, event.screenY)
            // Consuming stops the event from propagating after the menu is shown.
            event.consume()
        } else {
            this.editor.contextMenu.hide()
        }
    }
}
