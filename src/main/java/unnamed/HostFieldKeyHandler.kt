/*
 * On each key event, checks the connector dialog's host field for a slash, backslash, semicolon,
 * space, question mark, exclamation mark, double quote or dollar sign, and shows an error if any
 * is present. Null host text skips the check.
 */
package unnamed

import javafx.event.EventHandler
import javafx.scene.input.KeyEvent

internal class HostFieldKeyHandler(private val owner: ConnectorDialog) : EventHandler<KeyEvent> {
    fun checkHostCharacters(event: KeyEvent) {
        if (owner.hostField.text == null) return
        // For example, "db host" triggers the error because of its space, and the message repeats
        // on every key event while that character remains.
        val sequence = "/\\; ?!\"$"
        val dialog = owner
        var index = 0
        // after the loop, index is 1 when a forbidden character was found and 0 otherwise
        while (true) {
            if (index >= sequence.length) {
                index = 0
                break
            }
            val charAt = sequence[index]
            val text = dialog.hostField.text
            if (text.contains(charAt)) {
                index = 1
                break
            }
            index++
        }
        if (index != 0) {
            owner.rx.showErrorMessage(
                ownerOf(owner),
                "Illegal character in the host field."
            )
        }
    }

    override fun handle(event: KeyEvent) {
        checkHostCharacters(event)
    }
}
