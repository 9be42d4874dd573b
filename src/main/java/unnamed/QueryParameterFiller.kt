package unnamed

import com.alravia.dbschema.dbms.Dbms

object QueryParameterFiller {
    fun fillParameters(sql: String, values: List<ColumnValue>, dbms: Dbms): String {
        var result = sql
        // Each value replaces the leftmost remaining "?" as a literal, so values must follow
        // placeholder order.
        for (v in values) result = result.replaceFirst("?", formatValue(v, dbms))
        return result
    }

    private fun formatValue(v: ColumnValue, dbms: Dbms): String {
        val value = v.value ?: return "NULL"
        val text = value.toString()
        return if (v.type.category == TypeCategory.STRING || text.contains('%')) "'${dbms.escapeString(text)}'" else text
    }
}
