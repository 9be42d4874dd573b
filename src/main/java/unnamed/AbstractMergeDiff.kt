package unnamed

import com.alravia.dbschema.dbms.sync.engine.diffs.AbstractDiff
import com.alravia.dbschema.dbms.sync.engine.nodes.SyncPair

/**
 * A unit that exists on one side only: merging copies it, committing creates or drops it.
 */
abstract class AbstractMergeDiff(pair: SyncPair) : AbstractDiff(pair) {
    override fun getDiffString(side: Side): String = if (pair.getUnit(side) != null) "exists" else "missing"
}
