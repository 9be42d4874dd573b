/*
 * Adds or removes a unit that exists on one side of a pair only. merge copies the opposite schema,
 * column, index or constraint under this side's parent. mergeFinal copies a foreign key after
 * every diff's merge has run, so its target table is already there. commitInto gives the
 * statements that create this side's unit or drop the opposite one.
 */
package com.alravia.dbschema.dbms.sync.engine.diffs

import com.alravia.dbschema.dbms.Dbms
import com.alravia.dbschema.dbms.sync.engine.nodes.SyncPair
import com.alravia.dbschema.diagram.model.AbstractUnit
import com.alravia.dbschema.schema.Column
import com.alravia.dbschema.schema.Constraint
import com.alravia.dbschema.schema.ForeignKey
import com.alravia.dbschema.schema.Index
import com.alravia.dbschema.schema.Project
import com.alravia.dbschema.schema.Schema
import com.alravia.dbschema.schema.Table
import unnamed.AbstractMergeDiff
import unnamed.MergeContext
import unnamed.Side
import unnamed.SyncFilter2
import unnamed.TableEntity

/**
 * A schema, column, index, check constraint or foreign key that exists on one side only. Foreign keys
 * are copied in mergeFinal, when the tables they point to are there.
 */
class UnitExistsDiff(pair: SyncPair) : AbstractMergeDiff(pair) {

    override fun merge(side: Side, ctx: MergeContext?) {
        // When the opposite side is empty, the unit is on this side only and nothing is copied; a
        // copy also needs a parent on this side.
        val source = pair.getUnit(side.opposite()) ?: return
        val parent = pair.getParent(side) ?: return
        val created: AbstractUnit = when (source) {
            is Schema -> {
                // A schema with the same catalog and name is reused before one is created; storing
                // it as this side's unit lets the child pairs find it as their parent.
                val project = parent as Project
                (project.getSchema(source.catalogName, source.name) ?: project.createSchema(source.name).also { it.catalogName = source.catalogName })
                    .also { pair.setUnit(side, it) }
            }
            is Column -> (parent as TableEntity).createColumn(source.name, source.dataType).also { it.cloneFrom(source) }
            is Index -> (parent as TableEntity).createIndex(source.name).also { index ->
                index.type = source.type
                // Index columns are found by name in this side's table; a name it lacks is
                // skipped, so the copy can hold fewer columns.
                source.columns.forEach { column -> parent.attributes.getByName(column.name)?.let { index.addColumn(it) } }
            }
            is Constraint -> (parent as Table).createConstraint(source.name).also { it.text = source.text }
            else -> return
        }
        created.comment = source.comment
        // The copy is virtual when the source is, or when the pair is merged as virtual.
        created.isVirtual = source.isVirtual || isMergeAsVirtual
        ctx?.addUnit(created)
    }

    override fun mergeFinal(side: Side, ctx: MergeContext?) {
        val source = pair.getUnit(side.opposite()) as? ForeignKey ?: return
        val entity = pair.getParent(side) as? TableEntity ?: return
        val targetSchema = entity.schema.project.getSimilarSchema(source.targetEntity.schema) ?: entity.schema
        // The target table is looked up in this side's schema that is similar to the source
        // target's schema, else in the entity's own schema; without such a table no key is made.
        val target = targetSchema.getTableOrViewMatView(source.targetEntity.name) ?: return
        val fk = entity.createRelation(source.name, target)
        // Columns are paired by position: source column i points to target column i, each looked
        // up by name on this side.
        for (i in source.sourceAttributes.indices) {
            fk.addColumns(entity.attributes.getByName(source.sourceAttributes[i].name), target.attributes.getByName(source.targetAttributes[i].name))
        }
        fk.deleteAction = source.deleteAction
        fk.updateAction = source.updateAction
        fk.comment = source.comment
        fk.isVirtual = source.isVirtual || isMergeAsVirtual
        ctx?.addUnit(fk)
    }

    override fun commitInto(dbms: String, side: Side, isInline: Boolean): AlterScript {
        val script = AlterScript(dbms)
        val alter = Dbms.get(dbms).getAlterTable()
        val created = pair.getUnit(side)
        val dropped = pair.getUnit(side.opposite())
        // A unit on this side is created and one only on the opposite side is dropped; units that
        // SyncFilter2 excludes add no statements.
        if (created != null && !SyncFilter2.isExcluded(created)) {
            script.addAll(
                when (created) {
                    is Schema -> alter.createSchema(pair, created)
                    is Column -> alter.addColumn(pair, created)
                    is Index -> alter.createIndex(pair, created)
                    is Constraint -> alter.addConstraint(pair, created)
                    is ForeignKey -> Dbms.get(dbms).getAlterForeignKey().create(pair, created)
                    else -> AlterScript(dbms)
                }
            )
        }
        if (dropped != null && !SyncFilter2.isExcluded(dropped)) {
            script.addAll(
                when (dropped) {
                    is Schema -> alter.dropSchema(pair, dropped)
                    is Column -> alter.dropColumn(pair, dropped)
                    is Index -> alter.dropIndex(pair, dropped)
                    is Constraint -> alter.dropConstraint(pair, dropped)
                    is ForeignKey -> Dbms.get(dbms).getAlterForeignKey().drop(pair, dropped)
                    else -> AlterScript(dbms)
                }
            )
        }
        return script
    }
}
