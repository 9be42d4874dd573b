package unnamed

import com.alravia.dbschema.dbms.Dbms

object QueryParameterFiller {
    fun fillParameters(sql: String, values: List<ColumnValue>, dbms: Dbms): String {
        var result = sql
        var from = 0
        // Each value replaces the next "?" after the previously inserted value, so values must follow
        // placeholder order.
        for (v in values) {
            val i = result.indexOf('?', from)
            if (i < 0) break
            val formatted = formatValue(v, dbms)
            result = result.substring(0, i) + formatted + result.substring(i + 1)
            from = i + formatted.length
        }
        return result
    }

    private fun formatValue(v: ColumnValue, dbms: Dbms): String {
        val value = v.value ?: return "NULL"
        val text = value.toString()
        return if (v.type.category == TypeCategory.STRING || text.contains('%')) "'${dbms.escapeString(text)}'" else text
    }
}
