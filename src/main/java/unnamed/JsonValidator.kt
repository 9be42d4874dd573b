/*
 * Parses the editor's current text as JSON with Jackson and reports the first parse error as an
 * editor diagnostic. Blank text is skipped.
 */
package unnamed

import com.fasterxml.jackson.core.JsonParseException
import com.fasterxml.jackson.databind.ObjectMapper

object JsonValidator : (CodeEditor) -> Unit {
    private val mapper = ObjectMapper()
    override fun invoke(editor: CodeEditor) {
        try {
            editor.syncText()
            val content = editor.currentText()
            if (content.isBlank()) return
            mapper.readTree(content)
        } catch (exception: JsonParseException) {

            // A parse error without a location adds no diagnostic.
            val location = exception.location ?: return
            val line = if (location.lineNr == -1) 0 else location.lineNr - 1
            val col = if (location.columnNr == -1) 0 else location.columnNr - 1

            editor.addDiagnostic(
                line,
                col,
                col+5,
                exception.originalMessage,
                false
            )
        }
    }
}
