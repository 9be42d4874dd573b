package unnamed

import javafx.scene.Scene
import javafx.scene.control.Alert

/**
 * An information alert built step by step, owned by the window of a scene, in the program's theme.
 */
class AlertBuilder {
    private val alert = Alert(Alert.AlertType.INFORMATION)

    fun owner(scene: Scene?) = apply { scene?.window?.let { alert.initOwner(it) } }

    fun title(title: String) = apply { alert.title = title }

    fun headerText(text: String?) = apply { alert.headerText = text }

    fun contentText(text: String) = apply { alert.contentText = text }

    fun showAlert() {
        alert.dialogPane.stylesheets.addAll(ThemeManager.get().stylesheets())
        alert.isResizable = true
        alert.showAndWait()
    }

    val buttonTypes get() = alert.buttonTypes

    val dialogPane get() = alert.dialogPane
}
