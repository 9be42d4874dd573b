/*
 * Provides a SyncFilter that passes every diff except the two kinds that rejectDiff matches.
 */
package unnamed

import com.alravia.dbschema.dbms.sync.engine.diffs.AbstractDiff
import com.alravia.dbschema.dbms.sync.engine.diffs.RenameDiff
import com.alravia.dbschema.dbms.sync.engine.diffs.SqlExistsDiff
import com.alravia.dbschema.dbms.sync.model.SyncFilter
import com.alravia.dbschema.schema.Index
import com.alravia.dbschema.schema.Sql

class SqlObjectSyncFilter internal constructor() : SyncFilter {
    /**
     * Rejects renames of INDEX2 indexes and the existence diffs of the
     * sp_GetDDL / sp_GetSchemaDDL procedures.
     */
    override fun rejectDiff(diff: AbstractDiff): Boolean {
        // The rename test runs first. The SqlExistsDiff test runs only when it fails, compares
        // names without regard to case (so SP_GETDDL matches), and passes any diff whose right
        // side is null.
        return if (diff is RenameDiff && diff.getPair().unit is Index && (diff.getPair().unit as Index).type == IndexType.INDEX2) {
            true
        } else diff is SqlExistsDiff && diff.getPair().right != null && ("sp_GetDDL".equals(
            (diff.getPair().right as Sql).name,
            ignoreCase = true
        ) || "sp_GetSchemaDDL".equals((diff.getPair().right as Sql).name, ignoreCase = true))
    }
}
