package unnamed

import com.alravia.dbschema.diagram.model.TreeUnit

/** What the caret's position in a statement asks for. */
enum class SuggestionKind { Keywords, Tables, Columns }

/** One completion: the text it inserts, a description shown beside it, and the model unit it names. */
class Suggestion(private val text: String, val description: String, val unit: TreeUnit? = null) {
    override fun toString(): String = text
}
