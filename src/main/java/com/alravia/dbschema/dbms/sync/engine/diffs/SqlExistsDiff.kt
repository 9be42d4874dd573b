/*
 * Handles an SQL object (procedure, rule, trigger or function) that exists on only one side of a
 * sync pair. merge copies the object from the opposite side into the schema on side av. commitInto
 * emits a create script for the unit on side av, with a sort priority chosen by object kind, and a
 * drop script for the unit on the opposite side.
 */
package com.alravia.dbschema.dbms.sync.engine.diffs

import com.alravia.dbschema.dbms.Dbms
import com.alravia.dbschema.dbms.sync.engine.nodes.SyncPair
import com.alravia.dbschema.diagram.model.AbstractUnit
import com.alravia.dbschema.schema.Function
import com.alravia.dbschema.schema.Procedure
import com.alravia.dbschema.schema.Rule
import com.alravia.dbschema.schema.Schema
import com.alravia.dbschema.schema.Sql
import com.alravia.dbschema.schema.Trigger
import unnamed.AbstractMergeDiff
import unnamed.MergeContext
import unnamed.Side
import unnamed.TableEntity

class SqlExistsDiff(pair: SyncPair) : AbstractMergeDiff(pair) {
    override fun merge(av: Side, cs: MergeContext?) {
        val sourceUnit = pair.getUnit(av.opposite()) as Sql?
        if (sourceUnit != null) {
            val schema = pair.getParent(av) as Schema?
            var createdSql: Sql? = null
            if (sourceUnit is Procedure) {
                // The parent on side av must be a Schema whenever a source object exists, since
                // the !! throws otherwise.
                createdSql = schema!!.createProcedure(sourceUnit.getName())
            } else if (sourceUnit is Rule) {
                val tableEntity = sourceUnit.getOwningTable()
                // The rule gets the target schema's table with the same name as its owning table,
                // or null when it has no owning table.
                createdSql = schema!!.createRule(sourceUnit.getName(), if (tableEntity != null) schema.getTable(tableEntity.getName()) else null)
            } else if (sourceUnit is Trigger) {
                val tableEntity = sourceUnit.getOwningTable()
                val tableEntity2 = if (tableEntity != null) schema!!.getTableOrViewOrMatViewOrUDT(tableEntity.getName()) as? TableEntity else null
                // A trigger is created only when its owning table's name resolves to a TableEntity
                // in the target schema; otherwise nothing is created or cloned.
                if (tableEntity2 != null) createdSql = schema!!.createTrigger(sourceUnit.getName(), tableEntity2)
            } else if (sourceUnit is Function) {
                createdSql = schema!!.createFunction(sourceUnit.getName())
            }
            createdSql?.cloneFrom(sourceUnit)
        }
    }

    override fun commitInto(model: String,
                            av: Side,
                            isInline: Boolean): AlterScript {
        val script = AlterScript(model)
        val sourceUnit = pair.getUnit(av.opposite()) as Sql?
        var targetUnit = pair.getUnit(av) as Sql?
        val dbms: Dbms = Dbms.forName(model)
        if (targetUnit != null) {
            val priority: Int
            // An explicit sync priority wins unless it is -1. For example, a non-system trigger
            // with -1 gets 10000 and a non-system function gets 7000.
            priority = if (targetUnit.getSyncPriority() != -1) {
                targetUnit.getSyncPriority()
            } else if (targetUnit.isSystem()) {
                700 // System object must go first
            } else if (targetUnit is Function) {
                7000
            } else if (targetUnit is Trigger) {
                10000 // Triggers comes last
            } else { // Default for Procedures, Rules
                9000
            }
            script.addAll(dbms.getAlterPlSql().create(pair, targetUnit))
            script.addDependency(targetUnit as AbstractUnit?, 20).setSortOrder(priority)
        }
        if (sourceUnit != null) {
            script.addAll(dbms.getAlterPlSql().drop(pair, sourceUnit))
        }
        return script
    }
}
