package unnamed

import javafx.scene.Scene
import javafx.scene.control.TextInputDialog

/**
 * Asks the user for a line of text.
 */
class InputDialogs private constructor() {

    /**
     * The text entered, or null when the dialog is cancelled.
     */
    fun promptText(scene: Scene?, title: String, value: String?): String? = TextInputDialog(value).run {
        scene?.window?.let { initOwner(it) }
        this.title = title
        headerText = title
        dialogPane.stylesheets.addAll(ThemeManager.get().stylesheets())
        showAndWait().orElse(null)
    }

    companion object {
        private val current = InputDialogs()

        @JvmStatic
        fun current(): InputDialogs = current
    }
}
