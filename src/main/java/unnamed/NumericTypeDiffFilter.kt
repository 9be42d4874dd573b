/*
 * A sync filter that suppresses data-type differences between DECIMAL and INTEGER columns when
 * length, mandatory, identity and unsigned flags all match on both sides.
 */
package unnamed

import com.alravia.dbschema.dbms.sync.engine.diffs.AbstractDiff
import com.alravia.dbschema.dbms.sync.engine.diffs.ColumnDataTypeDiff
import com.alravia.dbschema.dbms.sync.model.SyncFilter

class NumericTypeDiffFilter internal constructor() : SyncFilter {
    override fun rejectDiff(diff: AbstractDiff): Boolean {
        if (diff is ColumnDataTypeDiff) {
            val l = diff.getColumn(Side.left)
            val r = diff.getColumn(Side.right)

            return (diff.columnsAreOfTypes("DECIMAL", "INTEGER")
                    && l.length == r.length
                    && l.isMandatory == r.isMandatory
                    && l.isIdentity == r.isIdentity
                    && l.isUnsigned == r.isUnsigned)
        }
        // Differences other than column data-type changes are never rejected.
        return false
    }
}
