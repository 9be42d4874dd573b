/*
 * Reconciles a materialized view that exists on both sides of a sync pair. merge copies the
 * opposite side's script and columns onto this side. commitInto emits a drop of the opposite unit
 * and then a create of this side's unit. Either step is left out when its unit is null or filtered
 * by SyncFilter2.
 */
package unnamed

import com.alravia.dbschema.dbms.Dbms
import com.alravia.dbschema.dbms.sync.engine.diffs.AbstractDiff
import com.alravia.dbschema.dbms.sync.engine.diffs.AlterScript
import com.alravia.dbschema.dbms.sync.engine.nodes.SyncPair
import com.alravia.dbschema.schema.Column
import com.alravia.dbschema.schema.MaterializedView

class MaterializedViewDiff(pair: SyncPair) : AbstractDiff(pair) {
    /**
     * The diff label is always the fixed word "script".
     */
    override fun getDiffString(side: Side2): String = "script"

    override fun merge(side: Side2, context: MergeContext?) {
        // Both sides must hold a view here, because the `!!` below throws if either is null.
        val oppositeUnit = pair.getUnit(side.opposite()) as MaterializedView?
        val unit = pair.getUnit(side) as MaterializedView?
        unit!!.script = oppositeUnit!!.getScript()
        // Collects every column kept on this side. For example, if the opposite side has a and b
        // and this side has b and c, then b takes a's type, a is created and c is marked for
        // deletion.
        val columns = mutableListOf<Column?>()
        for (column in oppositeUnit.columns) {
            val column2 = unit.columns.getByName(column.name) ?: unit.createColumn(column.name, column.dataType)
            column2.setDataType(column.dataType)
            columns.add(column2)
        }
        for (column in unit.columns) {
            // Any column not matched by name on the opposite side is only marked, and the refresh
            // that follows applies it.
            if (!columns.contains(column)) {
                column.markForDeletion()
            }
        }
        unit.refresh()
    }

    override fun commitInto(dbmsName: String, side: Side2, dryRun: Boolean): AlterScript {
        val script = AlterScript(dbmsName)
        val dbms = Dbms.get(dbmsName)
        val oppositeUnit = pair.getUnit(side.opposite()) as MaterializedView?
        val unit = pair.getUnit(side) as MaterializedView?
        if (oppositeUnit != null && !SyncFilter2.isSkipped(oppositeUnit)) {
            // In this class the drop is emitted before the create.
            script.addAll(dbms.alterMaterializedView.drop(pair, oppositeUnit))
        }
        if (unit != null && !SyncFilter2.isSkipped(unit)) {
            script.addAll(dbms.alterMaterializedView.create(pair, unit))
        }
        return script
    }
}
