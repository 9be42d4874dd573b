/*
 * Runs one completion or signature request against the shared Groovy language server off the UI
 * thread and shows the result in the editor. call sends the editor text, preceded by a one-line
 * prelude, as the fixed document and asks for completions or signature help at the cursor; while
 * it runs, the server pushes diagnostics into the provider. succeeded draws those diagnostics as
 * overlays, shifted back by the prelude's line, and refills the popup; failed logs the error and
 * shows it.
 */
package unnamed

import javafx.concurrent.Task
import javafx.scene.control.MenuItem
import org.eclipse.lsp4j.CompletionItem
import org.eclipse.lsp4j.CompletionParams
import org.eclipse.lsp4j.DidOpenTextDocumentParams
import org.eclipse.lsp4j.SignatureHelpParams
import org.eclipse.lsp4j.SignatureInformation
import org.eclipse.lsp4j.TextDocumentItem

class CompletionTask(
    val editor: CodeEditor,
    val line: Int,
    val character: Int,
    val kind: CompletionKind,
    val provider: CompletionService,
    val popup: SuggestionPopup,
    val silent: Boolean,
) : Task<List<*>?>() {
    private val prelude = "Project project = null; Sql sql = null;\n"
    private val lineOffset = 1

    override fun call(): List<*>? {
        var result: List<*>? = null
        // Holding the services lock keeps concurrent tasks from swapping the connected client or
        // the document text under each other.
        synchronized(ServicesAccessor.services) {
            ServicesAccessor.services.connect(DiagnosticsClient(provider))
            val text = prelude + editor.getText()
            val position = EditorPosition(line + lineOffset, character)

            val item = TextDocumentItem(
                CompletionService.documentId.uri, "Groovy", 1, text
            )
            ServicesAccessor.services.didOpen(
                DidOpenTextDocumentParams(item)
            )

            if (kind == CompletionKind.SIGNATURE) {
                result = ServicesAccessor.services
                    .signatureHelp(SignatureHelpParams(CompletionService.documentId, position))
                    .get().signatures
            } else {
                val either = ServicesAccessor.services
                    .completion(CompletionParams(CompletionService.documentId, position))
                    .get()
                // Only the plain list form of the result is used; otherwise the result stays null
                // and no suggestions are shown.
                if (either.left != null) {
                    result = either.left
                }
            }

        }
        return result
    }

    override fun succeeded() {
        for (diagnostic in provider.diagnostics) {
            val message = diagnostic.message
            editor.document().addOverlayRange(
                diagnostic.range.start.line - lineOffset, diagnostic.range.start.character,
                diagnostic.range.end.line - lineOffset, diagnostic.range.end.character,
                message ?: ""
            )
        }
        editor.syncText()
        // Other kinds only refresh diagnostics and never touch the popup.
        if (kind != CompletionKind.COMPLETION && kind != CompletionKind.SIGNATURE) {
            return
        }

        popup.hide()
        popup.items.clear()

        val suggestions = value
        if (suggestions != null) {
            // This is the text from the line start to the cursor, and it is passed to each
            // suggestion item.
            val filterText = editor.document().lineAtIndex(line).text.substring(0, character)
            for (suggestion in suggestions) {
                if (suggestion is SignatureInformation) {
                    val menuItem = MenuItem(suggestion.label)
                    popup.items.add(menuItem)
                } else if (suggestion is CompletionItem) {
                    val completedEvent =
                        SuggestionMenuItem(editor, popup, filterText, suggestion)
                    popup.items.add(completedEvent)
                }
            }
        }

        if (!silent && popup.items.isEmpty()) {
            popup.items.add(MenuItem("No suggestion"))
        }

        if (popup.items.isNotEmpty()) {
            popup.showPopup()
        }

    }

    override fun failed() {
        CompletionService.logger.d(exception)
        if (editor.scene != null) {
            editor.messages.showError(
                editor.scene,
                exception.localizedMessage, null
            )
        }
    }

}
