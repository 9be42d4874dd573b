package unnamed

import com.alravia.dbschema.dbms.sync.engine.diffs.AbstractDiff
import com.alravia.dbschema.dbms.sync.model.SyncFilter

/**
 * DDL text pasted from the AI chat adds and changes units; it drops none. A table it redefines may lack
 * indexes or keys the project has, which are kept.
 */
class ClipboardSyncFilter : SyncFilter {
    override fun rejectDiff(diff: AbstractDiff): Boolean = diff.pair.right == null
}
