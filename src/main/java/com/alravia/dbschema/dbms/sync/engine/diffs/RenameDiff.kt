/*
 * Renames a paired unit: merge gives one side the opposite name; commitInto asks the DBMS for the
 * statement renaming the opposite unit to this side's name.
 */
package com.alravia.dbschema.dbms.sync.engine.diffs

import com.alravia.dbschema.dbms.Dbms
import com.alravia.dbschema.dbms.sync.engine.nodes.SyncPair
import unnamed.MergeContext
import unnamed.Side

/**
 * The same column, index or foreign key under another name on each side.
 */
class RenameDiff(pair: SyncPair) : AbstractDiff(pair) {

    override fun getDiffString(side: Side): String = "name " + pair.getUnit(side)?.name

    override fun merge(side: Side, ctx: MergeContext?) {
        // SyncPair adds this diff only when both sides have a unit.
        pair.getUnit(side)!!.rename(pair.getUnit(side.opposite())!!.name)
    }

    override fun commitInto(dbms: String, side: Side, isInline: Boolean): AlterScript =
        Dbms.get(dbms).getAlterTable().rename(pair, pair.getUnit(side.opposite())!!, pair.getUnit(side)!!.name)
}
