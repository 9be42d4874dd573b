/*
 * Shows SQL completion suggestions for a code editor in a popup. onCompletionRequest stores the
 * cursor in an EditRequest, passes its prefix and the typed text to an EntityLookup, gathers
 * suggestions, and hands them to populateMenu. populateMenu wraps each suggestion in a menu item
 * whose action runs onItemSelected, which edits the document and closes the popup. The
 * EntityLookup and EditRequest live as long as the provider, so each request overwrites their
 * state.
 */
package unnamed

import com.alravia.dbschema.dbms.Dbms
import com.alravia.dbschema.schema.Project
import com.alravia.dbschema.sys.SqlUtil
import javafx.event.ActionEvent
import javafx.event.EventHandler
import javafx.scene.control.MenuItem

class CompletionProvider2(codeEditor: CodeEditor, private val project: Project) : CompletionProvider {

    private val collector: EntityLookup = EntityLookup(project)
    private val context: EditRequest = EditRequest(codeEditor.document)

    override fun onCompletionRequest(codeEditor: CodeEditor, popup: SuggestionPopup, kind: CompletionKind, automatic: Boolean) {
        if ( kind === CompletionKind.COMPLETION) {
            context.cursor = codeEditor.document.cursor
            // Automatic requests stop inside a comment block and leave the popup untouched; manual
            // requests go on.
            if (automatic && SqlUtil.isCommentBlock(context.prefix)) {
                return
            }
            collector.search(context.prefix, codeEditor.document.getTextBetween(context.start, codeEditor.document.cursor))
            // With nothing typed, an automatic request closes the popup instead of listing every
            // entry.
            if (automatic && collector.qualifier.isBlank() && collector.word.isBlank()) {
                popup.items.clear()
                popup.hide()
                return
            }
            val result: MutableList<Suggestion> = ArrayList()
            collector.collect(result, automatic)
            // In a column context, tables, columns and the Dbms default statements follow the
            // collected suggestions.
            if (collector.kind === SuggestionKind.Columns) {
                collector.addTables(result)
                collector.addColumns(project.dbId, result)
                collector.addAll(result, Dbms.get(project.dbId).getDefaultStatementsAsList())
            }
            // The typed word's length becomes the offset later passed to deleteBefore; for
            // example, typing "cus" gives 3.
            populateMenu(codeEditor, popup, result, collector.word.length)
            // Only manual requests get this placeholder, which has no action attached.
            if (!automatic && popup.items.isEmpty()) {
                popup.items.add(MenuItem("No suggestion"))
            }
            if (popup.items.isNotEmpty()) {
                popup.showPopup()
            }
        }
    }

    fun populateMenu(codeEditor: CodeEditor, popup: SuggestionPopup, result: List<Suggestion>, offset: Int) {
        popup.items.clear()
        val items: MutableList<SuggestionMenuItem2> = ArrayList()
        for (suggestion in result) {
            val item = SuggestionMenuItem2(suggestion)
            // Each handler captures its own suggestion and item, plus this request's offset.
            item.onAction = EventHandler { event: ActionEvent -> onItemSelected(codeEditor, suggestion, offset, item, popup, event) }
            items.add(item)
        }
        popup.items.setAll(items)
    }

    private fun onItemSelected(codeEditor: CodeEditor, suggestion: Suggestion, offset: Int, item: SuggestionMenuItem2, popup: SuggestionPopup, event: ActionEvent) {
        codeEditor.document.deleteBefore(suggestion.toString(), offset, item.selected)
        // After the edit, the scratch range is reset and the popup is emptied and hidden.
        codeEditor.document.scratchRange.reset()
        popup.items.clear()
        popup.hide()
    }
}
