package unnamed

/** A generated WHERE clause plus the positional parameter values it references (in the same order). */
data class WhereClause(val sql: String, val parameters: MutableList<ColumnValue>)
