/*
 * Turns a DDL script into schema objects of a Project in two passes. splitAndParse cuts the text
 * into statements and matches each against anchored regexes, creating tables, columns, indexes,
 * checks and views at once, while each foreign key is only queued as a PendingForeignKey with its
 * target still a name. generateForeignKeys must run afterwards to resolve those targets, so a key
 * may point at a table defined later in the script. Quote-aware scanners (split, parenthesized,
 * splitTopLevel) cut statements, bodies and items without breaking inside literals or quoted
 * names. resolve() maps qualified names to schemas, creating missing ones.
 */
package com.alravia.dbschema.sql.parser

import com.alravia.dbschema.dbms.DbmsTypes
import com.alravia.dbschema.schema.Column
import com.alravia.dbschema.schema.Project
import com.alravia.dbschema.schema.Schema
import com.alravia.dbschema.schema.Table
import unnamed.ForeignKeyAction
import unnamed.IndexType
import unnamed.ObjectNameGenerator
import unnamed.TableEntity

/**
 * Reads CREATE TABLE, CREATE VIEW, CREATE INDEX and ALTER TABLE ... ADD FOREIGN KEY statements into the
 * project; other statements are skipped. A CREATE TABLE replaces a table of the same name. Foreign keys
 * are created by generateForeignKeys(), once all tables are read.
 */
class DDLParser(private val project: Project) {

    /**
     * A foreign key whose target is still text. Its columns are bare names, and targetColumns is
     * empty when the REFERENCES clause lists none.
     */
    private class PendingForeignKey(
        val table: Table, val name: String?, val columns: List<String>, val targetName: String, val targetColumns: List<String>,
        val deleteAction: ForeignKeyAction, val updateAction: ForeignKeyAction,
    )

    /**
     * Filled by foreignKey() while parsing and emptied by generateForeignKeys(), so keys queued
     * across several splitAndParse calls are created together.
     */
    private val foreignKeys = ArrayList<PendingForeignKey>()
    /**
     * Type catalogue for the project's database, fixed at construction; column() looks each
     * declared type name up here.
     */
    private val types = DbmsTypes.forDbms(project.dbId)

    /**
     * Creates no foreign keys itself; call generateForeignKeys() after the last script.
     */
    fun splitAndParse(text: String) {
        split(text).forEach { parse(it) }
    }

    /** Statements end at a semicolon outside quotes; comments are dropped. */
    private fun split(text: String): List<String> {
        val statements = ArrayList<String>()
        val sb = StringBuilder()
        // The opening quote character while inside a literal or quoted name, else null. A doubled
        // quote as in 'it''s' closes and reopens, so the scan stays inside.
        var quote: Char? = null
        var i = 0
        while (i < text.length) {
            val c = text[i]
            when {
                quote != null -> { sb.append(c); if (c == quote) quote = null }
                c == '\'' || c == '"' || c == '`' -> { sb.append(c); quote = c }
                // The comment is skipped up to its newline, which is added as a plain break; the
                // i++ below then steps over the newline itself.
                c == '-' && text.startsWith("--", i) -> { while (i < text.length && text[i] != '\n') i++; sb.append('\n') }
                c == '/' && text.startsWith("/*", i) -> { i = text.indexOf("*/", i).let { if (it < 0) text.length else it + 1 }; sb.append(' ') }
                c == ';' -> { statements.add(sb.toString().trim()); sb.setLength(0) }
                else -> sb.append(c)
            }
            i++
        }
        // Text after the last semicolon is a statement too; blanks from ;; or a trailing ; are
        // filtered out.
        statements.add(sb.toString().trim())
        return statements.filter { it.isNotEmpty() }
    }

    /**
     * The matchers are tried in order and the first hit wins; a statement matching none is
     * ignored.
     */
    private fun parse(statement: String) {
        // CREATE_TABLE ends at the opening parenthesis, so m.range.last points at it and
        // parenthesized() gets the whole body, e.g. id INT, name VARCHAR(20).
        CREATE_TABLE.find(statement)?.let { m ->
            val body = parenthesized(statement.substring(m.range.last))
            return createTable(m.groupValues[1], body)
        }
        // A view of the same name is dropped first. Group 1 is non-blank only for MATERIALIZED,
        // and the whole statement is kept as the view's script.
        CREATE_VIEW.find(statement)?.let { m ->
            val (schema, name) = resolve(m.groupValues[2])
            schema.views.getByName(name)?.let { schema.views.remove(it) }
            val view = if (m.groupValues[1].isNotBlank()) schema.createMaterializedView(name) else schema.createView(name)
            view.script = statement
            return
        }
        // Groups: 1 UNIQUE, 2 index name, 3 table, 4 column list. The statement is dropped when
        // the table is not known yet, and listed columns the table lacks are skipped.
        CREATE_INDEX.find(statement)?.let { m ->
            val table = table(m.groupValues[3]) ?: return
            val index = table.createIndex(unquote(m.groupValues[2]))
            index.type = if (m.groupValues[1].isNotBlank()) IndexType.UNIQUE_INDEX else IndexType.NORMAL
            names(m.groupValues[4]).forEach { name -> table.columns.getByName(name)?.let { index.addColumn(it) } }
            return
        }
        // The match ends at the ')' closing the local column list, so the text after it holds
        // REFERENCES and the ON DELETE/ON UPDATE clauses. A blank group 2 means no CONSTRAINT
        // name.
        ALTER_ADD_FK.find(statement)?.let { m ->
            val table = table(m.groupValues[1]) ?: return
            foreignKey(table, m.groupValues[2].ifBlank { null }, m.groupValues[3], statement.substring(m.range.last + 1))
        }
    }

    /**
     * Each top-level item is classed by the text before its first '(', uppercased with single
     * spaces. CONSTRAINT pk_t PRIMARY KEY (id) gives name pk_t and keyword PRIMARY KEY; anything
     * that is not a key, check or index is read as a column.
     */
    private fun createTable(qualifiedName: String, body: String) {
        val (schema, name) = resolve(qualifiedName)
        // The new table starts empty instead of merging into the old one.
        schema.tables.getByName(name)?.let { schema.tables.remove(it) }
        val table = schema.createTable(name)
        for (item in splitTopLevel(body)) {
            val constraint = CONSTRAINT.find(item)
            val constraintName = constraint?.groupValues?.get(1)?.let { unquote(it) }
            val rest = if (constraint != null) item.substring(constraint.range.last + 1).trim() else item
            val keyword = rest.substringBefore('(').trim().uppercase().replace(Regex("\\s+"), " ")
            when {
                keyword == "PRIMARY KEY" || keyword.startsWith("PRIMARY KEY ") -> index(table, constraintName ?: ObjectNameGenerator(schema).defaultIndexName(table, IndexType.PRIMARY_KEY), IndexType.PRIMARY_KEY, names(parenthesized(rest)))
                // UNIQUE KEY uk_mail (mail) gives keyword UNIQUE KEY UK_MAIL, so the name comes
                // from indexName(). Without a name, the default is built from the first listed
                // column.
                keyword == "UNIQUE" || keyword == "UNIQUE KEY" || keyword.startsWith("UNIQUE ") ->
                    index(table, constraintName ?: indexName(rest) ?: ObjectNameGenerator(schema).defaultIndexName(table, IndexType.UNIQUE_KEY, table.columns.getByName(names(parenthesized(rest)).first())), IndexType.UNIQUE_KEY, names(parenthesized(rest)))
                keyword == "FOREIGN KEY" -> foreignKey(table, constraintName, parenthesized(rest), rest.substring(rest.indexOf(')') + 1))
                // The check text is the inside of the first parentheses, without the parentheses.
                keyword == "CHECK" -> table.createConstraint(constraintName ?: ObjectNameGenerator(schema).defaultConstraintName(table, null)).text = parenthesized(rest)
                // KEY_KIND catches FULLTEXT and SPATIAL forms such as FULLTEXT KEY ft (body); they
                // become normal indexes.
                keyword.startsWith("KEY ") || keyword.startsWith("INDEX ") || keyword.matches(KEY_KIND) ->
                    index(table, indexName(rest) ?: ObjectNameGenerator(schema).defaultIndexName(table, IndexType.NORMAL), IndexType.NORMAL, names(parenthesized(rest)))
                else -> column(table, item)
            }
        }
    }

    /**
     * Definitions COLUMN does not match are ignored. For price DECIMAL(10, 2) NOT NULL DEFAULT 0
     * the type is DECIMAL with length 10 and decimal 2, and the text after the match sets
     * mandatory and default 0.
     */
    private fun column(table: Table, definition: String) {
        val m = COLUMN.find(definition) ?: return
        // Whitespace inside two-word types is collapsed, and character varying is looked up as
        // varchar. A WITH/WITHOUT TIME ZONE suffix is matched but is not part of the name.
        val typeName = m.groupValues[2].trim().replace(Regex("\\s+"), " ").let { if (it.equals("character varying", true)) "varchar" else it }
        val column = table.createColumn(unquote(m.groupValues[1]), types.getType(typeName))
        // Only numeric arguments are kept: (255) sets the length, (10,2) also sets the decimal,
        // and (max) sets nothing.
        m.groupValues[3].takeIf { it.isNotBlank() }?.split(',')?.map { it.trim() }?.let { args ->
            args[0].toIntOrNull()?.let { column.length = it }
            args.getOrNull(1)?.toIntOrNull()?.let { column.decimal = it }
        }
        val rest = definition.substring(m.range.last + 1)
        val upper = rest.uppercase()
        // These checks scan all the text after the type, so the keywords count anywhere in it. An
        // inline PRIMARY KEY also makes the column mandatory.
        column.isMandatory = upper.contains("NOT NULL") || upper.contains("PRIMARY KEY")
        column.isUnsigned = upper.contains("UNSIGNED")
        DEFAULT.find(rest)?.let { column.defaultValue = it.groupValues[1] }
        if (upper.contains("AUTO_INCREMENT") || upper.contains("IDENTITY")) column.identity = "identity"
        // An inline PRIMARY KEY becomes a one-column primary key index named after this column.
        if (upper.contains("PRIMARY KEY")) index(table, ObjectNameGenerator(table.schema).defaultIndexName(table, IndexType.PRIMARY_KEY, column), IndexType.PRIMARY_KEY, listOf(column.name))
        // Inline REFERENCES is queued like a table-level foreign key, with this column as its only
        // local column.
        REFERENCES.find(rest)?.let { foreignKey(table, null, column.name, rest.substring(it.range.first)) }
    }

    /**
     * Reads the name in UNIQUE KEY name (...) or INDEX name USING .... It is null when there is no
     * word after the keyword, or when that word is KEY, INDEX, USING or NULLS.
     */
    private fun indexName(rest: String): String? =
        INDEX_NAME.find(rest.substringBefore('(').trim())?.groupValues?.get(1)?.let { unquote(it) }

    /**
     * Columns are looked up among those already created on the table, and names that don't match
     * are skipped. A key listed in the body before its columns gets none of them.
     */
    private fun index(table: Table, name: String, type: IndexType, columns: List<String>) {
        val index = table.createIndex(name)
        index.type = type
        columns.forEach { column -> table.columns.getByName(column)?.let { index.addColumn(it) } }
    }

    /** The text after the local columns: REFERENCES target (columns) [ON DELETE action] [ON UPDATE action]. */
    private fun foreignKey(table: Table, name: String?, columns: String, references: String) {
        // Nothing is queued when the text has no REFERENCES clause; a missing ON DELETE or ON
        // UPDATE gives noAction.
        val m = REFERENCES.find(references) ?: return
        foreignKeys.add(PendingForeignKey(
            table, name, names(columns), m.groupValues[1], names(m.groupValues[2]),
            action(ON_DELETE.find(references)?.groupValues?.get(1)), action(ON_UPDATE.find(references)?.groupValues?.get(1)),
        ))
    }

    /**
     * Creates the foreign keys read so far; a key without target columns points to the primary key.
     */
    fun generateForeignKeys() {
        // Each pending key is resolved only now, so a target may be a table created after the
        // referencing one.
        for (pending in foreignKeys) {
            val (schema, targetName) = resolve(pending.targetName)
            // Keys whose target table or view is still unknown are skipped.
            val target: TableEntity = schema.getTableOrViewMatView(targetName) ?: continue
            // Only a Table supplies primary key columns; a view target without listed columns gets
            // none.
            val targetColumns = pending.targetColumns.ifEmpty { (target as? Table)?.primaryKey?.columns?.map { it.name } ?: emptyList() }
            val fk = pending.table.createRelation(pending.name
                ?: ObjectNameGenerator(pending.table.schema).defaultForeignKeyName(pending.table, target, pending.table.columns.getByName(pending.columns.first())), target)
            // zip pairs columns by position and stops at the shorter list, so extra columns on
            // either side are left out.
            pending.columns.zip(targetColumns).forEach { (from, to) ->
                fk.addColumns(pending.table.columns.getByName(from), target.attributes.getByName(to) as Column?)
            }
            fk.deleteAction = pending.deleteAction
            fk.updateAction = pending.updateAction
        }
        // Clearing keeps a second call from creating the same keys again.
        foreignKeys.clear()
    }

    /**
     * Whitespace is collapsed before matching, so SET   NULL works. Null, NO ACTION and unknown
     * words all give noAction.
     */
    private fun action(text: String?): ForeignKeyAction = when (text?.uppercase()?.replace(Regex("\\s+"), " ")) {
        "CASCADE" -> ForeignKeyAction.cascade
        "SET NULL" -> ForeignKeyAction.setNull
        "SET DEFAULT" -> ForeignKeyAction.setDefault
        "RESTRICT" -> ForeignKeyAction.restrict
        else -> ForeignKeyAction.noAction
    }

    /**
     * Null when the resolved schema has no table of that name; resolve() still creates a missing
     * schema.
     */
    private fun table(qualifiedName: String): Table? = resolve(qualifiedName).let { (schema, name) -> schema.getTable(name) }

    /** The schema a name belongs to (created if new; the first one when unqualified) and the bare name. */
    private fun resolve(qualifiedName: String): Pair<Schema, String> {
        // For db.sales.orders the name is orders and the schema is sales; any part before that is
        // ignored.
        val parts = splitQualified(qualifiedName.trim())
        val name = parts.last()
        val schemaName = parts.getOrNull(parts.size - 2)
        val schema = if (schemaName != null) project.getSchema(schemaName) ?: project.createSchema(schemaName)
        else project.schemas.firstOrNull() ?: project.createSchema(if (project.dbId.equals("PostgreSQL", true)) "public" else project.name)
        return schema to name
    }

    /**
     * Quoted segments may hold dots and spaces: "My Schema".orders gives My Schema and orders.
     */
    private fun splitQualified(name: String): List<String> = Regex("\"[^\"]*\"|`[^`]*`|\\[[^]]*]|[^.\\s]+").findAll(name).map { unquote(it.value) }.toList()

    /**
     * The brackets are removed one side at a time, so a lone [ or ] is dropped too.
     */
    private fun unquote(name: String): String = name.trim().removeSurrounding("\"").removeSurrounding("`").removePrefix("[").removeSuffix("]")

    /**
     * Each entry keeps only its first word, so id DESC, name gives id and name; empty entries are
     * dropped.
     */
    private fun names(list: String): List<String> = list.split(',').map { unquote(it.trim().substringBefore(' ').trim()) }.filter { it.isNotEmpty() }

    /** The text inside the first parentheses; parentheses inside quotes do not count. */
    private fun parenthesized(text: String): String {
        // With no '(' the result is empty; without a matching ')' it is everything after the '('.
        val start = text.indexOf('(')
        if (start < 0) return ""
        var depth = 0
        var quote: Char? = null
        // depth reaches 1 on the first '(' and the scan returns when it falls back to 0. For CHECK
        // (a IN ('(', 'b')) the quoted '(' is not counted and the result is a IN ('(', 'b').
        for (i in start until text.length) {
            val c = text[i]
            when {
                quote != null -> if (c == quote) quote = null
                c == '\'' || c == '"' || c == '`' -> quote = c
                c == '(' -> depth++
                c == ')' -> if (--depth == 0) return text.substring(start + 1, i)
            }
        }
        return text.substring(start + 1)
    }

    /**
     * Splits on commas at depth 0 outside quotes: id INT, price DECIMAL(10,2), PRIMARY KEY (id)
     * gives three items.
     */
    private fun splitTopLevel(body: String): List<String> {
        val items = ArrayList<String>()
        var depth = 0
        var quote: Char? = null
        val sb = StringBuilder()
        for (c in body) {
            when {
                quote != null -> { if (c == quote) quote = null }
                c == '\'' || c == '"' || c == '`' -> quote = c
                c == '(' -> depth++
                c == ')' -> depth--
                c == ',' && depth == 0 -> { items.add(sb.toString().trim()); sb.setLength(0); continue }
            }
            sb.append(c)
        }
        items.add(sb.toString().trim())
        return items.filter { it.isNotEmpty() }
    }

    companion object {
        /**
         * One identifier: double-quoted, backticked, bracketed, or a run of word characters and $.
         */
        private const val NAME = "(?:\"[^\"]+\"|`[^`]+`|\\[[^]]+]|[\\w$]+)"
        /**
         * Parts joined by dots, with spaces allowed around each dot.
         */
        private const val QUALIFIED = "$NAME(?:\\s*\\.\\s*$NAME)*"
        /**
         * Every statement regex is case-insensitive, dot-all and anchored at the statement start.
         * TEMP/TEMPORARY and IF NOT EXISTS are accepted but not recorded.
         */
        private val CREATE_TABLE = Regex("(?is)^\\s*create\\s+(?:(?:global\\s+|local\\s+)?temp(?:orary)?\\s+)?table\\s+(?:if\\s+not\\s+exists\\s+)?($QUALIFIED)\\s*\\(")
        private val CREATE_VIEW = Regex("(?is)^\\s*create\\s+(?:or\\s+replace\\s+)?(materialized\\s+)?view\\s+(?:if\\s+not\\s+exists\\s+)?($QUALIFIED)")
        private val CREATE_INDEX = Regex("(?is)^\\s*create\\s+(unique\\s+)?index\\s+(?:if\\s+not\\s+exists\\s+)?($NAME)\\s+on\\s+($QUALIFIED)(?:\\s+using\\s+\\w+)?\\s*\\(([^)]*)\\)")
        /**
         * ONLY is accepted. The local column list cannot contain a ')'.
         */
        private val ALTER_ADD_FK = Regex("(?is)^\\s*alter\\s+table\\s+(?:only\\s+)?($QUALIFIED)\\s+add\\s+(?:constraint\\s+($NAME)\\s+)?foreign\\s+key\\s*\\(([^)]*)\\)")
        private val CONSTRAINT = Regex("(?is)^constraint\\s+($NAME)")
        /**
         * Matched against the uppercased keyword, so it needs no case flag.
         */
        private val KEY_KIND = Regex("(?:FULLTEXT|SPATIAL)(?: (?:KEY|INDEX)(?: .*)?)?")
        /**
         * The negative lookahead keeps a keyword from being taken as the index name.
         */
        private val INDEX_NAME = Regex("(?is)^(?:unique|fulltext|spatial|key|index)(?:\\s+(?:key|index))?\\s+(?!(?:key|index|using|nulls)\\b)($NAME)")
        /**
         * The type must be followed by a space, the end or '[', so int[] matches with type int.
         */
        private val COLUMN = Regex("(?is)^($NAME)\\s+(double\\s+precision|character\\s+varying|[a-z_]\\w*)\\s*(?:\\(([^)]*)\\))?(?:\\s+with(?:out)?\\s+time\\s+zone)?(?=\\s|$|\\[)")
        /**
         * A quoted literal with '' escapes, a parenthesized expression, or a token with optional
         * call arguments. DEFAULT now() gives now(), and quotes are kept.
         */
        private val DEFAULT = Regex("(?is)\\bdefault\\s+('(?:[^']|'')*'|\\([^)]*\\)|[^\\s,]+(?:\\([^)]*\\))?)")
        /**
         * The target column list is optional; group 2 is empty when it is missing.
         */
        private val REFERENCES = Regex("(?is)references\\s+($QUALIFIED)\\s*(?:\\(([^)]*)\\))?")
        private val ON_DELETE = Regex("(?is)on\\s+delete\\s+(cascade|set\\s+null|set\\s+default|restrict|no\\s+action)")
        private val ON_UPDATE = Regex("(?is)on\\s+update\\s+(cascade|set\\s+null|set\\s+default|restrict|no\\s+action)")
    }
}
