/*
 * Holds the attachments for an AI request as a row of AttachmentButtons placed after an add
 * button. Text can be added directly, or generated as a script from schema objects picked in a
 * dialog. Generation runs through the host's task runner, and on success the script is added as a
 * new attachment. The busy field holds whether attaching is allowed: it backs flagCanAttach, is
 * cleared when generation starts and is set again when the task ends.
 */
package unnamed

import com.alravia.dbschema.dbms.scripts.model.FxGenerateScriptTask
import com.alravia.dbschema.diagram.model.TreeSelection
import javafx.geometry.Insets
import javafx.geometry.Pos
import javafx.scene.Node
import javafx.scene.layout.HBox

class AttachmentsBox(private val host: AppWindow) : HBox() {
    private val rx = MessageBundle(AttachmentsBox::class, this)
    private var busy = false

    fun clearAttachments() {
        // Removes only AttachmentButtons, so the add button created in init stays.
        children.removeAll { node: Node? -> isAttachment(node) }
    }

    fun addTextAttachment(text: String) {
        var text = text
        // Whitespace-only text adds nothing; for example, "  \n" trims to empty and the method
        // returns.
        text = text.trim()
        if (text.isEmpty()) {
            return
        }
        children.add(AttachmentButton(text))
    }

    @ActionBinding
    fun addAttachment() {
        val dialog = SchemaSelectionDialog(host.workspace, rx.text("schemaSelectionDialogTitle.text"), host.workspace.project(), null, true)
        dialog.showDialog()
        // Cancelling or leaving the selection empty leaves the box unchanged.
        if (dialog.isCancelled || dialog.selection.hasNoSelectedUnits()) {
            return
        }
        generateAttachment(dialog.selection)
    }

    fun generateAttachment(selection: TreeSelection) {
        if (selection.hasNoSelectedUnits()) {
            return
        }
        // Clearing the field makes flagCanAttach report false until the task succeeds or fails.
        busy = false
        rx.refresh()
        host.taskRunner().runTask(createScriptTask(selection))
    }

    private fun createScriptTask(selection: TreeSelection): FxGenerateScriptTask {
        return object : FxGenerateScriptTask(host.workspace, host.workspace.project(), selection, false, true, false, true, null) {
            override fun succeeded() {
                // Both outcomes restore the flag first, so an empty result or an error does not
                // leave it false.
                busy = true
                rx.refresh()
                val scriptContent = sw.toString()
                // A blank script shows an error instead of adding an empty attachment.
                if (scriptContent.isBlank()) {
                    rx.showError(this@AttachmentsBox.scene, rx.text("emptyAttachmentError.text"), null)
                    return
                }
                this@AttachmentsBox.children.add(AttachmentButton(scriptContent))
            }

            override fun failed() {
                busy = true
                rx.refresh()
                rx.showError(this@AttachmentsBox.scene, exception.message, exception)
            }
        }
    }

    /**
     * Returns the attachment contents, not labels, in display order.
     */
    fun getAttachmentNames(): List<String> {
        return children
                .filterIsInstance<AttachmentButton>()
                .map { n: AttachmentButton -> n.content }
    }

    fun setBusy(busy: Boolean) {
        // The value is stored negated: setBusy(true) makes flagCanAttach false, and setBusy(false)
        // makes it true.
        this.busy = !busy
        rx.refresh()
    }

    private fun isBusy(): Boolean {
        return busy
    }

    companion object {
        private fun isAttachment(node: Node?): Boolean {
            return node is AttachmentButton
        }
    }

    init {
        setSpacing(4.0)
        setAlignment(Pos.CENTER_LEFT)
        setPadding(Insets(0.0, 4.0, 0.0, 4.0))
        rx.registerFlag("flagCanAttach", { isBusy() })
        children.add(rx.createButton("addAttachment"))
    }
}
