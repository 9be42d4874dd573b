package unnamed

import com.alravia.dbschema.dbms.Dbms

object QueryParameterFiller {
    fun fillParameters(sql: String, values: List<ColumnValue>, dbms: Dbms): String =
        fillPlaceholders(sql, values.map { formatValue(it, dbms) })

    /**
     * Each text replaces the next "?" after the previously inserted text, so texts must follow
     * placeholder order, and a "?" inside a text is not filled.
     */
    fun fillPlaceholders(sql: String, texts: List<String>): String {
        var result = sql
        var from = 0
        for (text in texts) {
            val i = result.indexOf('?', from)
            if (i < 0) break
            result = result.substring(0, i) + text + result.substring(i + 1)
            from = i + text.length
        }
        return result
    }

    private fun formatValue(v: ColumnValue, dbms: Dbms): String {
        val value = v.value ?: return "NULL"
        val text = value.toString()
        return if (v.type.category == TypeCategory.STRING || text.contains('%')) "'${dbms.escapeString(text)}'" else text
    }
}
