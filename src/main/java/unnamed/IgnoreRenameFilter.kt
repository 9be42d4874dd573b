/*
 * Sync filter whose rejectDiff returns true only for rename diffs on indexes and foreign keys.
 * Every other diff passes, including renames of other objects.
 */
package unnamed

import com.alravia.dbschema.dbms.sync.engine.diffs.AbstractDiff
import com.alravia.dbschema.dbms.sync.engine.diffs.RenameDiff
import com.alravia.dbschema.dbms.sync.model.SyncFilter
import com.alravia.dbschema.schema.ForeignKey
import com.alravia.dbschema.schema.Index

internal class IgnoreRenameFilter : SyncFilter {
    override fun rejectDiff(diff: AbstractDiff): Boolean {
        val rename = diff as? RenameDiff ?: return false
        return rename.pair.unit is Index || rename.pair.unit is ForeignKey
    }
}
