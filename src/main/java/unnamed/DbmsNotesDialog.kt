/*
 * Dialog that shows notes for a chosen database system, read from markdown files bundled as
 * resources, in a web view above a plain text area. Picking a name in the combo box reloads the
 * notes. Alerts from the web view of type RUN_BASH_SCRIPT start a CommandTask built from the
 * alert's content. Exit codes are turned into readable messages through getExitCodeMessage.
 */
package unnamed

import com.alravia.dbschema.dbms.Dbms
import javafx.concurrent.Task
import javafx.geometry.Orientation
import javafx.scene.Node
import javafx.scene.control.ComboBox
import javafx.scene.control.SplitPane
import javafx.scene.control.TextArea
import javafx.scene.layout.HBox
import javafx.scene.layout.VBox
import javafx.stage.Window

class DbmsNotesDialog(parentWindow: Window) : ResultDialog(parentWindow) {

    private val dbmsSelector = ComboBox<String>()
    private val notesEditor = ChatWebView()
    private val notesArea = TextArea()

    val notesTextArea: TextArea
        get() = notesArea

    init {
        dbmsSelector.items.addAll(Dbms.allNames())
        dbmsSelector.selectionModel.selectedItemProperty().addListener { _, _, newValue ->
            loadNotes(newValue!!)
        }
        // The listener is already registered, so setting this value fires it and loads the MySql
        // notes before the dialog is first shown.
        dbmsSelector.value = "MySql"
        notesEditor.setAlertHandler { type, content ->
            if (type == "RUN_BASH_SCRIPT") {
                // The whole alert content is passed on as the command string for the task.
                rx.runTask(createTask(content))
            }
        }
    }

    override fun createContentPane(): Node {
        val splitPane = SplitPane().apply {
            orientation = Orientation.VERTICAL
            items.addAll(
                VBox().styled().withChildren(
                    HBox().withSpacing().withChildren(
                        rx.createLabel("dbmsLabel"),
                        dbmsSelector
                    ),
                    notesEditor.webView
                ),
                notesArea
            )
        }
        return splitPane
    }

    override fun createButtons() {
        addCloseButton()
    }

    /**
     * Closing returns CLOSE and keeps nothing from the dialog.
     */
    override fun apply(): DialogResult {
        return DialogResult.CLOSE
    }

    private fun loadNotes(dbms: String) {
        // The resource path is built from the folder form of the name plus the name itself, for
        // example /dbms/<folder>/MySql.md; if no resource is found, a "No Notes" heading is shown
        // instead.
        val notesFile = javaClass.getResource("/dbms/${TextUtils.toFolderName(dbms)}/$dbms.md")
        val notes = notesFile?.readText() ?: "## No Notes"
        notesEditor.loadHtml(notes)
    }

    fun createTask(command: String): Task<*> {
        return CommandTask(this, command)
    }

    fun getExitCodeMessage(exitCode: Int): String {
        return describeExitCode(exitCode)
    }

    private fun describeExitCode(exitCode: Int): String {
        return when (exitCode) {
            0 -> "Success"
            1 -> "General error"
            2 -> "Misuse of shell builtins / invalid syntax"
            126 -> "Command invoked cannot execute"
            127 -> "Command not found"
            128 -> "Invalid argument to exit"
            in 129..255 -> "Fatal error or terminated by signal (signal ${exitCode - 128})"
            else -> "Unknown exit code"
        }
    }
}
