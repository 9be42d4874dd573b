package unnamed

import javafx.scene.Scene
import javafx.scene.input.KeyCode
import javafx.scene.input.KeyCodeCombination

/**
 * The quick tour: a short guide through the program's first steps.
 */
class QuickTourDialog(scene: Scene) : BaseDialog(scene.window) {

    override fun createContentPane() = rx.createLabel("tour").apply { prefWidth = 520.0 }

    override fun createButtons() = addCloseButton()

    override fun apply(): DialogResult = DialogResult.CLOSE

    companion object {
        /** F1 in the scene opens the quick tour. */
        @JvmStatic
        fun install(scene: Scene) {
            scene.accelerators[KeyCodeCombination(KeyCode.F1)] = Runnable { QuickTourDialog(scene).showDialog() }
        }
    }
}
