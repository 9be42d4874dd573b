/*
 * Reconciles a user data type that exists on both sides. merge copies only the opposite side's
 * script onto this side. commitInto emits a drop of the opposite type and then a create of this
 * side's type, skipping either when the unit is null or filtered by SyncFilter2.
 */
package unnamed

import com.alravia.dbschema.dbms.Dbms
import com.alravia.dbschema.dbms.sync.engine.diffs.AbstractDiff
import com.alravia.dbschema.dbms.sync.engine.diffs.AlterScript
import com.alravia.dbschema.dbms.sync.engine.nodes.SyncPair
import com.alravia.dbschema.schema.UserDataType

class UserDataTypeDiff(pair: SyncPair) : AbstractDiff(pair) {
    /**
     * The diff label is always the fixed word "Script".
     */
    override fun getDiffString(side: Side2): String = "Script"

    override fun merge(side: Side2, context: MergeContext?) {
        // Both sides must hold a type, because the `!!` below throws on null.
        val oppositeUnit = pair.getUnit(side.opposite()) as UserDataType?
        val unit = pair.getUnit(side) as UserDataType?
        unit!!.script = oppositeUnit!!.getScript()
    }

    override fun commitInto(dbmsName: String, side: Side2, dryRun: Boolean): AlterScript {
        val script = AlterScript(dbmsName)
        val dbms = Dbms.get(dbmsName)
        val oppositeUnit = pair.getUnit(side.opposite()) as UserDataType?
        val unit = pair.getUnit(side) as UserDataType?
        if (oppositeUnit != null && !SyncFilter2.isSkipped(oppositeUnit)) {
            // In this class the drop is emitted before the create.
            script.addAll(dbms.alterUserDataType.drop(pair, oppositeUnit))
        }
        if (unit != null && !SyncFilter2.isSkipped(unit)) {
            script.addAll(dbms.alterUserDataType.create(pair, unit))
        }
        return script
    }
}
