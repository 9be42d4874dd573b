package unnamed

/**
 * One row of a [QueryResult]: its values by column position, readable and writable by [ColumnDef].
 */
class ResultRow(private val columns: List<ColumnDef>, private val values: MutableList<Any?>) :
    PropertyStore(), MutableList<Any?> by values {

    override fun get(property: ColumnDef): Any? = values[property.position]

    override fun put(property: ColumnDef, value: Any?) {
        values[property.position] = value
    }

    /** A value for each column of the result. */
    override fun isValid(): Boolean = values.size == columns.size

    /** Whether the row fits its columns: exactly when strict, else with extra values only if allowed. */
    override fun accepts(dialect: String?, strict: Boolean, allowExtra: Boolean): Boolean =
        if (strict) isValid() else values.size <= columns.size || allowExtra
}
