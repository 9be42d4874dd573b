package unnamed

import javafx.scene.Scene
import javafx.scene.control.Alert
import javafx.scene.control.Dialog

/** The scene of a dialog, for the alerts it shows. */
fun sceneOf(dialog: Dialog<*>): Scene = dialog.dialogPane.scene

/** Shows the text of [key] (or [key] itself) as an error over [scene]. */
fun MessageBundle.showError(scene: Scene?, key: String) = errorAlert(scene, text(key))

fun MessageBundle.showError(scene: Scene?, e: Throwable?) = errorAlert(scene, e?.message ?: e?.javaClass?.simpleName ?: "")

fun MessageBundle.showError(scene: Scene?, key: String, e: Throwable?) = errorAlert(scene, text(key) + (e?.message?.let { "\n$it" } ?: ""))

private fun errorAlert(scene: Scene?, message: String) {
    Alert(Alert.AlertType.ERROR, message).apply {
        scene?.window?.let { initOwner(it) }
        headerText = null
        dialogPane.stylesheets.addAll(ThemeManager.get().stylesheets())
    }.showAndWait()
}
