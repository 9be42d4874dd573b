/*
 * Asks for one line of text in a dialog with OK and Cancel. apply closes it without reading the
 * input, and text returns the field's contents, or empty when that is null.
 */
package unnamed

import javafx.scene.Node
import javafx.scene.control.TextField
import javafx.stage.Window

class TextInputDialog(window: Window, initialText: String?) : ResultDialog(window) {
    private val input = TextField()

    init {
        input.text = initialText
        input.prefColumnCount = 40
    }

    override fun createContentPane(): Node {
        return input
    }

    override fun createButtons() {
        addOkButton()
        addCancelButton()
    }

    override fun apply(): DialogResult {
        return DialogResult.CLOSE
    }

    val text: String
        get() = input.text ?: ""
}
