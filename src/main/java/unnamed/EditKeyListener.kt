/*
 * Handles key presses while a tree node's text field is being edited. Enter detaches the focus
 * listener and commits the field's text for the node through the editor. Escape cancels the edit.
 * Both keys consume the event, and other keys pass through.
 */
package unnamed

import com.alravia.dbschema.dbms.sync.engine.nodes.SyncPrioritizable
import javafx.beans.value.ChangeListener
import javafx.event.Event
import javafx.event.EventHandler
import javafx.scene.control.TextField
import javafx.scene.input.KeyCode
import javafx.scene.input.KeyEvent

internal class EditKeyListener(private val textField: TextField, private val focusListener: ChangeListener<Boolean?>, private val editor: TreeNodeEditor, private val node: SyncPrioritizable?) : EventHandler<Event?> {
    fun onKeyPressed(event: KeyEvent) {
        when (event.code) {
            KeyCode.ENTER -> {
                // Detached first, so focus changes caused by the commit no longer reach this
                // listener.
                textField.focusedProperty().removeListener(focusListener)
                val text = textField.text
                editor.commitEdit(node, text)
                event.consume()
            }

            KeyCode.ESCAPE -> {
                editor.cancelEdit()
                event.consume()
            }

            else -> {}
        }
    }

    override fun handle(event: Event?) {
        // Register this handler only for key events, because any other event or null makes the
        // cast throw.
        onKeyPressed(event as KeyEvent)
    }
}
