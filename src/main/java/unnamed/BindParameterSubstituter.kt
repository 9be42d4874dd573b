/*
 * Inlines bind values into SQL text as literals. Named placeholders are replaced in one regex
 * pass. Positional values then go, in parameter-list order, to QueryParameterFiller.
 */
package unnamed

import com.alravia.dbschema.dbms.Dbms

object BindParameterSubstituter {
    fun bindParameters(sql: String, params: List<SqlBindParameter>, values: Map<String, String>, dbms: Dbms): String {
        if (params.isEmpty()) return sql

        var result = sql

        val named = params.filter { it.kind != BindKind.POSITIONAL }
            .sortedByDescending { it.key.length }
        if (named.isNotEmpty()) {
            val pattern = Regex(named.joinToString("|") { Regex.escape(it.key) })
            // A key with no entry in values becomes NULL.
            result = pattern.replace(result) { m -> formatValue(values[m.value], dbms) }
        }

        // Each value fills the next "?", so list order must match the order in the SQL.
        return QueryParameterFiller.fillPlaceholders(result,
            params.filter { it.kind == BindKind.POSITIONAL }.map { formatValue(values[it.key], dbms) })
    }

    private fun formatValue(value: String?, dbms: Dbms): String {
        if (value == null) return "NULL"
        val clean = value.trim()
        if (clean.isBlank() || clean.equals("null", ignoreCase = true)) return "NULL"
        // Numeric text such as "12" or "1.5e3" stays unquoted. Any other text is escaped by the
        // dbms and wrapped in single quotes.
        if (clean.toDoubleOrNull() != null || clean.toLongOrNull() != null) return clean
        if (clean.equals("true", true) || clean.equals("false", true)) return clean.uppercase()
        return "'" + dbms.escapeString(clean) + "'"
    }
}
