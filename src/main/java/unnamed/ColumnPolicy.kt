package unnamed

import com.alravia.dbschema.schema.Table

/**
 * What the database kind of a table allows for its columns.
 */
object ColumnPolicy {
    /** A foreign key of an SQL table needs each of its columns on the table. */
    @JvmStatic
    fun acceptsMissingColumns(table: Table): Boolean = false
}
