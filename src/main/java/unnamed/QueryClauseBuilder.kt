package unnamed

import com.alravia.dbschema.dbms.Dbms

/**
 * Builds the WHERE clause that matches the search text in any of the given columns, joining one
 * condition per column with OR. Per column, the first available condition template is chosen:
 * dedicated regex/whole-word templates when the corresponding mode is active, otherwise the
 * default. LOB columns are wrapped with search_lob_substring when defined, other columns are cast
 * to text.
 */
class QueryClauseBuilder(private val dbms: Dbms, private val options: ExportOptions) {
    fun build(attributes: MutableList<Attribute>): WhereClause? {
        // A null result means there is no column to search.
        if (attributes.isEmpty()) return null
        val parameters = mutableListOf<ColumnValue>()
        val conditions = mutableListOf<String?>()
        for (attribute in attributes) {
            val expression = castExpression(attribute)
            val condition = buildCondition(expression, parameters)
            if (condition != null) conditions.add(condition)
        }
        // The template does not depend on the column, so either every condition is built or none
        // is.
        if (conditions.isEmpty()) return null
        // For two columns this gives "A OR B", with parameters in the same column order.
        return WhereClause(conditions.joinToString(" OR "), parameters)
    }

    private fun castExpression(attribute: Attribute): String {
        val columnRef = dbms.quote(attribute.name)
        if (options.includeBlobs && isLob(attribute)) {
            /* LOB columns use the dialect's substring template when one is defined. */
            val lobTemplate = dbms.searchLobSubstring.getValue()
            if (!lobTemplate.isNullOrBlank()) {
                return lobTemplate.replace(":c", columnRef)
            }
        }
        return castToText(columnRef)
    }

    /** Cast a single column reference to text. */
    private fun castToText(columnRef: String): String {
        return dbms.searchCastToText.getTemplate().replace(":c", columnRef)
    }

    private fun buildCondition(expression: String, parameters: MutableList<ColumnValue>): String? {
        val pattern = selectSearchPattern() ?: return null
        // One parameter is added per column, which matches a single '?' in the template.
        if (pattern.contains("?")) {
            /* Parameterized template: a '?' placeholder marks a bound parameter. */
            val condition = pattern.replace(":c", expression)
            parameters.add(ColumnValue(parameterValue(), ColumnType2.VARCHAR))
            return condition
        }
        val sRegex: String = escapedPattern()
        // ":sRegex" must be replaced before ":s", otherwise ":s" would match its prefix and leave
        // "Regex" behind.
        return pattern.replace(":c", expression).replace(":sRegex", sRegex).replace(":s", sRegex)
    }

    /**
     * Picks the condition template for the current search mode: dedicated templates for regex /
     * whole word when available, else the default.
     */
    private fun selectSearchPattern(): String? {
        val candidates: MutableList<String?>
        // The first non-blank candidate wins. options.matchCase selects case-sensitive templates
        // only; otherwise the ignore-case variants come first.
        if (options.regex && options.matchCase) candidates = mutableListOf<String?>(dbms.searchRegex.getValue(), dbms.searchContains.getValue())
        else if (options.regex) candidates = mutableListOf<String?>(
            dbms.searchRegexIgnoreCase.getValue(), dbms.searchRegex.getValue(),
            dbms.searchContainsIgnoreCase.getValue()
        )
        else if (options.wholeWord && options.matchCase) candidates = mutableListOf<String?>(dbms.searchWholeWord.getValue(), dbms.searchContains.getValue())
        else if (options.wholeWord) candidates = mutableListOf<String?>(
            dbms.searchWholeWordIgnoreCase.getValue(), dbms.searchWholeWord.getValue(),
            dbms.searchContainsIgnoreCase.getValue()
        )
        else if (options.matchCase) candidates = mutableListOf<String?>(dbms.searchContains.getValue())
        else candidates = mutableListOf<String?>(dbms.searchContainsIgnoreCase.getValue(), dbms.searchContains.getValue())

        for (candidate in candidates) {
            if (!candidate.isNullOrBlank()) return candidate
        }
        return null
    }

    private fun parameterValue(): String {
        val s = options.searchText
        if (options.regex) return s
        if (options.wholeWord) return s
        // In ignore-case mode "Foo" becomes "%foo%"; in case-sensitive mode it becomes "%Foo%".
        // Regex and whole-word modes pass the text raw.
        if (!options.matchCase) return "%" + s.lowercase() + "%"

        return "%" + s + "%"
    }

    private fun escapedPattern(): String {
        var s = dbms.escapeString(options.searchText)
        // A null from escapeString falls back to the unescaped text.
        if (s == null) s = options.searchText
        if (options.regex) {
            /* Regex pattern: SQL string escaping is sufficient, no LIKE wildcard escaping. */
            return escapeBackslashes(s)
        }
        if (options.wholeWord) {
            /* Whole word: only SQL string escaping, no LIKE wildcard escaping. */
            return s
        }
        // For example, "50%_off" becomes "50\%\_off", so the wildcards match literally.
        s = escapeLike(s)
        return s
    }

    private fun escapeLike(s: String): String {
        // Escape backslash first (so inserted escape chars are not re-escaped), then % and _.
        return s.replace("\\", "\\\\").replace("%", "\\%").replace("_", "\\_")
    }

    private fun escapeBackslashes(s: String): String {
        // For example, "a\d" becomes "a\\d".
        return s.replace("\\", "\\\\")
    }

    private fun isLob(attribute: Attribute): Boolean {
        val valueType = attribute.dataType.valueType
        return valueType == ColumnType2.CLOB || valueType == ColumnType2.LONG_BINARY || attribute.dataType.isBlobOrSimilar
    }
}
