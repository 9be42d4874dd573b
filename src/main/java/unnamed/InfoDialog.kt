/*
 * Dialog with an empty content pane and only a cancel button; applying it always yields a close
 * result.
 */
package unnamed

import javafx.scene.Node
import javafx.scene.layout.VBox
import javafx.stage.Window

class InfoDialog(window: Window) : BaseDialog(window) {
    override fun createContentPane(): Node {
        return VBox()
    }

    override fun createButtons() {
        addCancelButton()
    }

    override fun apply(): DialogResult = DialogResult.CLOSE
}
