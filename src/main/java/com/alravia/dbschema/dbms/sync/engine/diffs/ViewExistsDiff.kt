/*
 * Handles a view that exists on only one side of a sync pair. merge copies the opposite side's
 * view into the schema on side av. commitInto creates the side av view and drops the opposite one,
 * skipping any view excluded by SyncFilter2.
 */
package com.alravia.dbschema.dbms.sync.engine.diffs

import com.alravia.dbschema.dbms.Dbms
import com.alravia.dbschema.dbms.sync.engine.nodes.SyncPair
import com.alravia.dbschema.schema.Schema
import com.alravia.dbschema.schema.View
import unnamed.AbstractMergeDiff
import unnamed.MergeContext
import unnamed.Side
import unnamed.SyncFilter2

class ViewExistsDiff(pair: SyncPair) : AbstractMergeDiff(pair) {
    override fun merge(
        av: Side,
        ctx: MergeContext?,
    ) {
        val sourceView = pair.getUnit(av.opposite()) as View?
        if (sourceView != null) {
            val targetSchema = pair.getParent(av) as Schema
            val newTargetView = copyView(targetSchema, sourceView)
            // The new view is registered with the merge context when one is given.
            ctx?.addUnit(newTargetView)
        }
    }

    override fun commitInto(
        model: String,
        av: Side,
        isInline: Boolean,
    ): AlterScript {
        val script = AlterScript(model)
        val sourceUnit = pair.getUnit(av.opposite()) as View?
        val targetUnit = pair.getUnit(av) as View?
        val dbms: Dbms = Dbms.forName(model)
        if (targetUnit != null && !SyncFilter2.isExcluded(targetUnit)) {
            val script2: AlterScript = dbms.getAlterView().create(pair, targetUnit)
            script.addAll(script2)
        }
        if (sourceUnit != null && !SyncFilter2.isExcluded(sourceUnit)) {
            val script2: AlterScript = dbms.getAlterView().drop(pair, sourceUnit)
            script.addAll(script2)
        }
        return script
    }

    private fun copyView(schema: Schema, sourceView: View): View {
        val v = schema.createView(sourceView.getName())
        v.script = sourceView.script
        // The copy is virtual if the source is virtual or the diff is set to merge as virtual.
        v.isVirtual = sourceView.isVirtual || isMergeAsVirtual
        v.syncPriority = sourceView.syncPriority
        v.comment = sourceView.getComment()
        v.commentTags = sourceView.commentTags
        // Each column is recreated by name and data type and then cloned from its source; a null
        // entry in the source's attributes throws.
        for (attribute in sourceView.attributes
        ) {
            val clonedColumn = v.createColumn(attribute!!.name, attribute.dataType)
            clonedColumn.cloneFrom(attribute)
        }
        return v
    }
}
