package unnamed

/** What a completion request asks for: the names that fit at the caret, or the signature of the call there. */
enum class CompletionKind { COMPLETION, SIGNATURE }

/** Fills the editor's suggestion popup for a request; [automatic] marks a request the editor made itself after a pause in typing. */
interface CompletionProvider {
    fun onCompletionRequest(codeEditor: CodeEditor, popup: SuggestionPopup, kind: CompletionKind, automatic: Boolean)
}
