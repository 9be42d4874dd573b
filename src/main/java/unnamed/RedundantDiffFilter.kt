package unnamed

import com.alravia.dbschema.dbms.sync.engine.diffs.AbstractDiff
import com.alravia.dbschema.dbms.sync.engine.diffs.ColumnDataTypeDiff
import com.alravia.dbschema.dbms.sync.engine.diffs.RenameDiff
import com.alravia.dbschema.dbms.sync.model.SyncFilter
import com.alravia.dbschema.schema.ForeignKey
import com.alravia.dbschema.schema.Index

/**
 * Filters out unnecessary diffs.
 */
internal class RedundantDiffFilter : SyncFilter {
    override fun rejectDiff(d: AbstractDiff): Boolean {
        // Index and foreign key renames are always rejected, so they never appear among sync
        // diffs.
        if (d is RenameDiff && (d.pair.unit is Index || d.pair.unit is ForeignKey)) {
            return true
        }
        // Skip a DECIMAL/NUMERIC type change when precision, decimal, mandatory and identity are the same.
        if ((d is ColumnDataTypeDiff) && d.columnsAreOfTypes("DECIMAL", "NUMERIC")
            && d.columnsHaveSamePrecisionDecimalMandatoryIdentity()
        ) {
            return true
        }
        // INT and INTEGER are treated as the same type.
        if ((d is ColumnDataTypeDiff) && d.columnsAreOfTypes("INT", "INTEGER")) {
            return true
        }
        return false
    }
}
