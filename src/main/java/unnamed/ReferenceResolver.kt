/*
 * Finds the identifier under an editor caret and matches it against a Project's schemas, tables,
 * views, entities and attributes. wordAt pulls out the word and any dotted qualifier. An
 * EditRequest anchored at the caret then decides whether the context is qualified. When it is, the
 * shared EntityLookup is bound to the request's qualifier and offset so it can supply a default
 * schema name. resolveText turns the match into display text, while resolveUnit returns the model
 * unit with the word's line span. Both use the same qualified or unqualified branching.
 */
package unnamed

import com.alravia.dbschema.diagram.model.AbstractUnit
import com.alravia.dbschema.diagram.model.TreeUnit
import com.alravia.dbschema.schema.Project
import com.alravia.dbschema.schema.Schema

class ReferenceResolver(
    private val project: Project,
) {
    /**
     * This one instance is rebound by every qualified call to resolveText or resolveUnit.
     */
    private val entityLookup = EntityLookup(project)

    fun resolveText(
        document: TextDocument,
        position: EditorPosition,
    ): String? {
        val token = wordAt(document, position) ?: return null
        val request =
            EditRequest(document).apply {
                setAnchor(position)
            }
        // In an unqualified context, any dotted qualifier found in the text is ignored and a plain
        // name lookup is done.
        if (!request.isQualified()) {
            return describeName(token.word)
        }
        val offset = document.offsetOf(request.getLine(), position)
        entityLookup.bind(request.getQualifier(), offset)
        // A qualifier typed before the word wins. Otherwise the lookup's default schema name is
        // used, and a blank default counts as none.
        val schema = token.qualifier ?: entityLookup.defaultSchemaName().takeIf { it.isNotBlank() }
        return if (!schema.isNullOrBlank()) {
            describeQualified(schema, token.word)
        } else {
            describeName(token.word)
        }
    }

    fun resolveUnit(
        document: TextDocument,
        position: EditorPosition,
    ): ResolvedModelIdentifier? {
        val token = wordAt(document, position) ?: return null
        return ResolvedModelIdentifier(
            line = token.line,
            startCharacter = token.start,
            endCharacter = token.end,
            unit = resolveTreeUnit(document, position, token) ?: return null,
        )
    }

    private fun resolveTreeUnit(
        document: TextDocument,
        position: EditorPosition,
        token: WordToken,
    ): TreeUnit? {
        val request =
            EditRequest(document).apply {
                setAnchor(position)
            }
        if (!request.isQualified()) {
            return findEntityUnit(token.word)
        }
        val offset = document.offsetOf(request.getLine(), position)
        entityLookup.bind(request.getQualifier(), offset)
        val schema = token.qualifier ?: entityLookup.defaultSchemaName().takeIf { it.isNotBlank() }
        return if (!schema.isNullOrBlank()) {
            findUnit(schema, token.word)
        } else {
            findEntityUnit(token.word)
        }
    }

    private fun describeQualified(
        schemaOrOwner: String,
        name: String,
    ): String? {
        val unit = findUnit(schemaOrOwner, name) ?: return null
        return describeUnit(unit)
    }

    private fun findUnit(
        schemaOrOwner: String,
        name: String,
    ): TreeUnit? {
        // Lookup order, all case-insensitive: first tables then views of the schema with that
        // name, then attributes of entities whose name or schema-qualified name matches, and last
        // the entity EntityLookup finds for the qualifier.
        project.schemas.forEach { schema ->
            if (schema.name.equals(schemaOrOwner, true)) {
                schema.tables.getByName(name)?.let { return it }
                schema.views.getByName(name)?.let { return it }
            }
        }
        project.entities.forEach { entity ->
            if (entity.name.equals(schemaOrOwner, true) || entity.nameWithSchemaName.equals(schemaOrOwner, true)) {
                entity.attributes.getByName(name)?.let { return it }
            }
        }
        return entityLookup.findEntity(schemaOrOwner)?.attributes?.getByName(name)
    }

    private fun describeName(name: String): String? {
        // Entities and attributes take priority. A schema named like the word is described only
        // when neither matches.
        findEntityUnit(name)?.let { return describeUnit(it) }
        project.schemas.forEach { schema ->
            if (schema.name.equals(name, true)) {
                return describeSchema(schema)
            }
        }
        return null
    }

    /**
     * An entity whose plain or schema-qualified name matches wins. Failing that, the first
     * attribute with that name is used, across entities in project order.
     */
    private fun findEntityUnit(name: String): TreeUnit? =
        project.entities.firstOrNull {
            it.name.equals(name, true) || it.nameWithSchemaName.equals(name, true)
        } ?: project.entities.firstNotNullOfOrNull { entity ->
            entity.attributes.getByName(name)
        }

    /**
     * Attribute is tested before AbstractUnit. Any other unit type yields null.
     */
    private fun describeUnit(unit: TreeUnit): String? =
        when (unit) {
            is Attribute -> DbNames.attributeName(unit, true)
            is AbstractUnit -> DbNames.unitName(unit, true)
            else -> null
        }

    private fun describeSchema(schema: Schema): String =
        buildString {
            // The result is the schema name with its catalog, with the comment on a second line
            // only when one exists.
            append(schema.nameWithCatalog)
            schema.comment?.let { comment ->
                append('\n')
                append(comment)
            }
        }

    private fun wordAt(
        document: TextDocument,
        position: EditorPosition,
    ): WordToken? {
        if (position.line !in document.lines.indices) {
            return null
        }
        val lineText = document.lineAtIndex(position.line).text
        if (lineText.isEmpty()) {
            return null
        }

        // The caret is clamped to the line, and the word is grown rightward from it, then
        // leftward.
        val caret = position.character.coerceIn(0, lineText.length)
        var end = caret
        while (end < lineText.length && identifierChars.isIdentifierChar(lineText[end])) {
            end++
        }
        var start = caret
        while (start > 0 && identifierChars.isIdentifierChar(lineText[start - 1])) {
            start--
        }
        // No identifier character on either side of the caret, for example a caret between two
        // spaces.
        if (start >= end) {
            return null
        }
        // The caret must sit on a word character. In "abc def" with the caret at 3, the span is 0
        // until 3, which excludes 3, so the result is null.
        if (position.character !in start until end) {
            return null
        }

        // An identifier directly before a '.' is taken as the qualifier.
        var qualifier: String? = null
        if (start > 0 && lineText[start - 1] == '.') {
            val qualifierEnd = start - 1
            var qualifierStart = qualifierEnd
            while (qualifierStart > 0 && identifierChars.isIdentifierChar(lineText[qualifierStart - 1])) {
                qualifierStart--
            }
            // An empty run before the dot, as in ".name", leaves the qualifier null. In "s.t" with
            // the caret at 2, the qualifier is "s" and the word is "t".
            if (qualifierStart < qualifierEnd) {
                qualifier = lineText.substring(qualifierStart, qualifierEnd)
            }
        }
        return WordToken(position.line, start, end, qualifier, lineText.substring(start, end))
    }

    private companion object {
        /**
         * A single stateless checker shared by every resolver.
         */
        private val identifierChars = IdentifierChars()
    }
}
