package unnamed

import javafx.scene.control.MenuItem
import org.eclipse.lsp4j.CompletionItem

/**
 * A Groovy completion in the popup: its label and detail; choosing it replaces the name typed before
 * the caret ([filterText] is the line up to the caret) with the completion's text.
 */
class SuggestionMenuItem(editor: CodeEditor, popup: SuggestionPopup, filterText: String, item: CompletionItem) :
    MenuItem(if (item.detail.isNullOrEmpty()) item.label else "${item.label}  ${item.detail}") {
    init {
        val typed = filterText.takeLastWhile { it.isLetterOrDigit() || it == '_' || it == '$' }
        setOnAction {
            editor.document().deleteBefore(item.insertText ?: item.label, typed.length, false)
            editor.syncText()
            popup.hide()
        }
    }
}
