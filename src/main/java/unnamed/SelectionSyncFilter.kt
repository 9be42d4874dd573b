/*
 * Rejects each diff whose left side is null or is not among the selection's units, so only diffs
 * on selected units pass.
 */
package unnamed

import com.alravia.dbschema.dbms.sync.engine.diffs.AbstractDiff
import com.alravia.dbschema.dbms.sync.model.SyncFilter
import com.alravia.dbschema.diagram.model.TreeSelection
import com.alravia.dbschema.diagram.model.TreeUnit

class SelectionSyncFilter internal constructor(private val selection: TreeSelection) : SyncFilter {
    override fun rejectDiff(diff: AbstractDiff): Boolean {
        return diff.pair.left == null || (diff.pair.left as TreeUnit) !in selection.units
    }
}
