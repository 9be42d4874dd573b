package unnamed

import com.alravia.dbschema.schema.Column

/**
 * Pairs a column with an optional counterpart column.
 *
 * @property fromColumn The column on the origin side.
 * @property toColumn The matching column on the other side, if any.
 */
data class ColumnPair(
    val fromColumn: Column,
    val toColumn: Column?
)
