package unnamed

import javafx.scene.Node
import javafx.scene.Scene
import javafx.scene.control.Alert
import javafx.scene.control.ButtonBar
import javafx.scene.control.ButtonType
import javafx.scene.control.Label

/**
 * A message with its own buttons; a text starting with `<html>` is shown without its tags.
 */
class MessageDialog {
    private val alert = Alert(Alert.AlertType.NONE)

    fun withButton(type: ButtonType, text: String?): MessageDialog {
        alert.buttonTypes.add(if (text == null) type else ButtonType(text, type.buttonData))
        return this
    }

    fun withText(text: String): MessageDialog {
        alert.dialogPane.content = Label(if (text.startsWith("<html>")) text.replace(Regex("<[^>]*>"), "") else text).apply { isWrapText = true }
        return this
    }

    fun withGraphic(node: Node): MessageDialog { alert.graphic = node; return this }

    fun withTitle(title: String): MessageDialog { alert.title = title; return this }

    fun withHeader(header: String): MessageDialog { alert.headerText = header; return this }

    fun withOwner(scene: Scene): MessageDialog {
        scene.window?.let { alert.initOwner(it) }
        alert.dialogPane.stylesheets.addAll(ThemeManager.get().stylesheets())
        return this
    }

    /** The data of the button pressed; CANCEL_CLOSE when the dialog is closed. */
    fun showForResult(): ButtonBar.ButtonData = alert.showAndWait().map { it.buttonData }.orElse(ButtonBar.ButtonData.CANCEL_CLOSE)
}
