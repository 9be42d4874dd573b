/*
 * Handles a materialized view found only on the opposite side. merge copies it into this side's
 * parent schema and registers the copy with the context when one is given. commitInto emits a
 * create for this side's unit and then a drop for the opposite unit, which is the reverse of
 * MaterializedViewDiff. Either step is skipped when its unit is null or filtered.
 */
package unnamed

import com.alravia.dbschema.dbms.Dbms
import com.alravia.dbschema.dbms.sync.engine.diffs.AlterScript
import com.alravia.dbschema.dbms.sync.engine.nodes.SyncPair
import com.alravia.dbschema.schema.Column
import com.alravia.dbschema.schema.MaterializedView
import com.alravia.dbschema.schema.Schema
import com.alravia.dbschema.schema.View

class MaterializedViewMerge(pair: SyncPair) : AbstractMergeDiff(pair) {
    override fun merge(side: Side2, context: MergeContext?) {
        val unit = pair.getUnit(side.opposite()) as MaterializedView?
        if (unit != null) {
            // The parent must be a Schema, otherwise this cast throws.
            val parent = pair.getParent(side) as Schema
            val view = createMaterializedViewCopy(parent, unit)
            // With a null context the copy is still created but is not registered.
            if (context != null) {
                context.register(view)
            }
        }
    }

    override fun commitInto(dbmsName: String, side: Side2, dryRun: Boolean): AlterScript {
        val script = AlterScript(dbmsName)
        val oppositeUnit = pair.getUnit(side.opposite()) as MaterializedView?
        val unit = pair.getUnit(side) as MaterializedView?
        val dbms = Dbms.get(dbmsName)
        if (unit != null && !SyncFilter2.isSkipped(unit)) {
            script.addAll(dbms.alterMaterializedView.create(pair, unit))
        }
        if (oppositeUnit != null && !SyncFilter2.isSkipped(oppositeUnit)) {
            script.addAll(dbms.alterMaterializedView.drop(pair, oppositeUnit))
        }
        return script
    }

    protected fun createMaterializedViewCopy(schema: Schema, view: View): View {
        val copy = schema.createMaterializedView(view.name)
        copy.script = view.script
        copy.comment = view.comment
        copy.commentTags = view.commentTags
        // The copy is virtual if the source is virtual or if merging as virtual. For example, a
        // source that is not virtual with isMergeAsVirtual true gives a virtual copy.
        copy.isVirtual = view.isVirtual || isMergeAsVirtual
        for (column in view.attributes) {
            // Columns come from the view's attributes, and each is created and then cloned from
            // its source.
            copy.createColumn(column.name, column.dataType).cloneFrom(column)
        }
        return copy
    }
}
