package unnamed

/**
 * One column of a result: its label and position in the row, its JDBC type, and the table's attribute
 * it reads when the result browses a table.
 */
open class ColumnDef(val name: String, val position: Int, val type: Int, private val attribute: Attribute? = null) {
    /** The database's type name of the column. */
    var info: String? = null
        private set

    val displayName: String get() = attribute?.name ?: name

    fun attribute(): Attribute? = attribute

    fun setInfo(info: String?) {
        this.info = info
    }

    /** The key under which the column's width and visibility are kept. */
    fun columnKey(): String = attribute?.nameWithPath ?: name
}
