package unnamed

/** The completion an editor offers by itself after a pause in typing, through the editor's completion provider. */
object Completions {
    /** True when the document's editor has a completion provider and the statement from [start] has text before the caret. */
    fun shouldShow(start: EditorPosition, doc: TextDocument): Boolean =
        doc.owner?.completionProvider != null && doc.getTextBetween(start, doc.cursor).isNotBlank()

    /** Asks the provider for the names that fit at the caret of the statement ending at [end]; it shows them in the popup. */
    fun show(@Suppress("UNUSED_PARAMETER") end: EditorPosition, doc: TextDocument) {
        val editor = doc.owner ?: return
        val skin = editor.skin as? CodeEditorSkin ?: return
        skin.completionProvider?.onCompletionRequest(editor, skin.inputHandler, CompletionKind.COMPLETION, true)
    }
}
