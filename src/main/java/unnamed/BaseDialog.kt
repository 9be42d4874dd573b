package unnamed

import javafx.event.ActionEvent
import javafx.scene.Node
import javafx.scene.control.Button
import javafx.scene.control.ButtonBar
import javafx.scene.control.ButtonType
import javafx.scene.control.Dialog
import javafx.stage.Modality
import javafx.stage.Window

enum class DialogResult { CLOSE, DO_NOT_CLOSE }

/**
 * A dialog whose texts and actions come from the subclass's bundle `rx`. The content and buttons
 * are built when the dialog is first shown; OK closes only when apply() says CLOSE.
 */
abstract class BaseDialog @JvmOverloads constructor(owner: Window?, modality: Modality = Modality.WINDOW_MODAL) : Dialog<Any>() {

    constructor(workspace: Workspace) : this(workspace.window)

    constructor(workspace: Workspace, modality: Modality) : this(workspace.window, modality)

    val rx: MessageBundle by lazy { MessageBundle(this::class, this) }

    init {
        owner?.let { initOwner(it) }
        initModality(modality)
        isResizable = true
    }

    protected abstract fun createContentPane(): Node

    protected open fun createButtons() {
        addOkButton()
        addCancelButton()
    }

    protected abstract fun apply(): DialogResult

    fun addOkButton() {
        dialogPane.buttonTypes.add(ButtonType.OK)
        val ok = dialogPane.lookupButton(ButtonType.OK) as Button
        ok.addEventFilter(ActionEvent.ACTION) { if (apply() == DialogResult.DO_NOT_CLOSE) it.consume() }
    }

    fun addCancelButton() {
        dialogPane.buttonTypes.add(ButtonType.CANCEL)
    }

    fun addCloseButton() {
        dialogPane.buttonTypes.add(ButtonType("Close", ButtonBar.ButtonData.CANCEL_CLOSE))
    }

    /** A button that runs the action [key] of this dialog, enabled by its flag, and leaves closing to it. */
    @JvmOverloads
    fun addActionButton(key: String, data: ButtonBar.ButtonData = ButtonBar.ButtonData.OK_DONE) {
        val type = ButtonType(rx.text(key), data)
        dialogPane.buttonTypes.add(type)
        val button = dialogPane.lookupButton(type)
        rx.bindControl(button, key)
        button.addEventFilter(ActionEvent.ACTION) { it.consume(); rx.actionHandler(key).handle(it) }
    }

    /** A Help button that opens the page of the online help and leaves the dialog open. */
    fun addHelpButton(page: String) {
        val type = ButtonType("Help", ButtonBar.ButtonData.HELP)
        dialogPane.buttonTypes.add(type)
        dialogPane.lookupButton(type).addEventFilter(ActionEvent.ACTION) { it.consume(); BrowserLauncher.openHelp(dialogPane.scene, page) }
    }

    fun showDialog(): Any? {
        if (dialogPane.content == null) {
            title = rx.text("title")
            dialogPane.stylesheets.addAll(ThemeManager.get().stylesheets())
            dialogPane.content = createContentPane()
            createButtons()
        }
        return showAndWait().orElse(null)
    }
}
