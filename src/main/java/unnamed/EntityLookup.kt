package unnamed

import com.alravia.dbschema.schema.Project
import java.util.Locale

/**
 * Reads the statement around the caret for completion: the word typed before the caret, the
 * qualifier before a '.', the tables the statement names with their aliases, and what the position
 * asks for (tables after FROM or JOIN, columns elsewhere in a query, else keywords).
 */
class EntityLookup(private val project: Project) {
    var word = ""
        private set
    var qualifier = ""
        private set
    var kind = SuggestionKind.Keywords
        private set
    /** Alias or table name, lower case, to the table the statement names with it. */
    private val aliases = LinkedHashMap<String, TableEntity>()

    private val entities: List<TableEntity> get() = project.schemas.flatMap { it.entities }

    fun search(statement: String, beforeCaret: String) {
        word = beforeCaret.takeLastWhile { isNameChar(it) }
        val rest = beforeCaret.dropLast(word.length)
        qualifier = if (rest.endsWith(".")) rest.dropLast(1).takeLastWhile { isNameChar(it) } else ""
        aliases.clear()
        val found = Regex("[\\w\$\"`.]+").findAll(statement).toList()
        val words = found.map { it.value.trim('"', '`') }
        var listEnd = -1
        for ((i, w) in words.withIndex()) {
            val entity = findEntity(w) ?: continue
            val listed = i > 0 && i - 1 == listEnd && commaBetween(statement, found, i - 1, i)
            if (!listed && (i == 0 || words[i - 1].lowercase(Locale.ROOT) !in tableKeywords)) continue
            aliases[entity.name.lowercase(Locale.ROOT)] = entity
            listEnd = i
            val aliasIndex = if (words.getOrNull(i + 1)?.equals("as", true) == true) i + 2 else i + 1
            val next = words.getOrNull(aliasIndex)?.takeUnless { commaBetween(statement, found, i, aliasIndex) }
            if (next != null && next.lowercase(Locale.ROOT) !in clauseKeywords) {
                aliases[next.lowercase(Locale.ROOT)] = entity
                listEnd = aliasIndex
            }
        }
        val previous = Regex("[\\w\$]+").findAll(rest).lastOrNull()?.value?.lowercase(Locale.ROOT)
        kind = when {
            qualifier.isNotEmpty() -> SuggestionKind.Columns
            previous in tableKeywords -> SuggestionKind.Tables
            previous != null && (previous in clauseKeywords || previous in setOf("select", "distinct") || rest.trimEnd().endsWith(",")) ->
                SuggestionKind.Columns
            else -> SuggestionKind.Keywords
        }
    }

    /** Reads the aliases the statement declares before [offset], so that [findEntity] knows them. */
    fun bind(statement: String, offset: Int) = search(statement, statement.take(offset.coerceIn(0, statement.length)))

    /** The schema names are looked up in when a name has no qualifier: the project's first schema, or blank. */
    fun defaultSchemaName(): String = project.schemas.firstOrNull()?.name ?: ""

    /** The table or view of that name, with or without its schema, ignoring case. */
    fun findEntity(name: String): TableEntity? {
        val plain = name.substringAfterLast('.')
        return entities.firstOrNull { it.name.equals(plain, true) && (!name.contains('.') || it.schema?.name.equals(name.substringBeforeLast('.'), true)) }
            ?: aliases[name.lowercase(Locale.ROOT)]
    }

    /** The matches for the kind of position: keywords, tables, or the columns of the qualified or named tables. */
    fun collect(result: MutableList<Suggestion>, automatic: Boolean) {
        when (kind) {
            SuggestionKind.Tables -> addTables(result)
            SuggestionKind.Columns -> {
                val tables = if (qualifier.isNotEmpty()) listOfNotNull(aliases[qualifier.lowercase(Locale.ROOT)] ?: findEntity(qualifier))
                else aliases.values.distinct()
                tables.forEach { addColumnsOf(it, result) }
            }
            SuggestionKind.Keywords -> if (!automatic || word.isNotEmpty()) {
                keywords.filter { matches(it) }.forEach { add(result, Suggestion(it, "keyword")) }
            }
        }
    }

    /** The tables and views whose name starts with the word; none after a qualifier, which asks for columns. */
    fun addTables(result: MutableList<Suggestion>) {
        if (qualifier.isNotEmpty()) return
        entities.filter { matches(it.name) }.forEach { add(result, Suggestion(it.name, it.schema?.name ?: "", it)) }
    }

    /** The columns of the database's tables whose name starts with the word, where no qualifier names their table. */
    fun addColumns(dbId: String, result: MutableList<Suggestion>) {
        if (qualifier.isNotEmpty() || word.isEmpty()) return
        entities.filter { it.schema?.dbId.equals(dbId, true) }.forEach { addColumnsOf(it, result) }
    }

    /** The texts that start with the word, as suggestions. */
    fun addAll(result: MutableList<Suggestion>, texts: List<String>) {
        if (qualifier.isNotEmpty()) return
        texts.filter { matches(it) }.forEach { add(result, Suggestion(it, "statement")) }
    }

    private fun addColumnsOf(table: TableEntity, result: MutableList<Suggestion>) =
        table.attributes.filter { matches(it.name) }.forEach { add(result, Suggestion(it.name, table.name, it)) }

    private fun add(result: MutableList<Suggestion>, suggestion: Suggestion) {
        if (result.none { it.toString() == suggestion.toString() && it.unit === suggestion.unit }) result.add(suggestion)
    }

    private fun matches(name: String) = name.startsWith(word, true)

    private fun isNameChar(c: Char) = c.isLetterOrDigit() || c == '_' || c == '$'

    private fun commaBetween(statement: String, found: List<MatchResult>, a: Int, b: Int) =
        statement.substring(found[a].range.last + 1, found[b].range.first).contains(',')

    private companion object {
        val tableKeywords = setOf("from", "join", "into", "update", "table")
        val clauseKeywords = setOf("where", "on", "and", "or", "by", "set", "having", "select", "join", "left", "right", "inner",
            "outer", "full", "cross", "group", "order", "limit", "union", "not", "in", "values", "when", "then", "else")
        val keywords = listOf("select", "from", "where", "group by", "order by", "having", "insert into", "update", "delete from",
            "join", "left join", "inner join", "on", "and", "or", "not", "null", "is", "in", "like", "between", "exists", "distinct",
            "as", "limit", "union", "values", "set", "create table", "alter table", "drop table", "case", "when", "then", "else", "end")
    }
}
