package unnamed

/** One row of a result being filled column by column; QueryResult.addRow takes it in. */
class Row2(size: Int) {
    val values = arrayOfNulls<Any?>(size)

    fun put(column: ColumnDef, value: Any?) {
        values[column.position] = value
    }
}
