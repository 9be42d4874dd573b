/*
 * Handles a table that exists on only one side of a sync pair. merge copies the table from the
 * opposite side into the schema on side av, using the copier the companion inherits. mergeFinal
 * then copies the super table and rebuilds the foreign keys against tables on side av. commitInto
 * emits foreign key and table create statements for the side av table and a drop statement for the
 * opposite one.
 */
package com.alravia.dbschema.dbms.sync.engine.diffs

import com.alravia.dbschema.dbms.Dbms
import com.alravia.dbschema.dbms.sync.engine.nodes.SyncPair
import com.alravia.dbschema.schema.ForeignKey
import com.alravia.dbschema.schema.Schema
import com.alravia.dbschema.schema.Table
import unnamed.AbstractMergeDiff
import unnamed.ColumnPolicy
import unnamed.MergeContext
import unnamed.SuperTableCopier
import unnamed.Side
import unnamed.SyncFilter2

class TableExistsDiff(pair: SyncPair) : AbstractMergeDiff(pair) {
    /**
     * The companion extends SuperTableCopier, which supplies copyTable and copySuperTable to this
     * class.
     */
    companion object : SuperTableCopier()

    override fun merge(
        av: Side,
        ctx: MergeContext?,
    ) {
        val table = pair.getUnit(av.opposite()) as Table?
        if (table != null) {
            val schema = pair.getParent(av) as Schema
            val createdTable = copyTable(schema, table)
            // The copied table is registered with the merge context when one is given.
            ctx?.addUnit(createdTable, true)
        }
    }

    override fun mergeFinal(
        av: Side,
        ctx: MergeContext?,
    ) {
        // Foreign keys are rebuilt here rather than in merge, and a key is skipped whenever its
        // referenced table cannot be found on side av.
        val sourceTable = pair.getUnit(av.opposite()) as Table?
        if (sourceTable != null) {
            val targetSchema = pair.getParent(av) as Schema
            val targetTable = targetSchema.getTable(sourceTable.getName())
            if (targetTable != null) {
                copySuperTable(targetTable, sourceTable)
                for (sourceForeignKey in sourceTable.getRelations()) {
                    var targetForeignKey = targetTable.getForeignKeys().getByName(sourceForeignKey.getName())
                    // The referenced table is looked up in the side av schema with the same
                    // catalog and schema names. When no such schema exists, the table's own schema
                    // is used instead.
                    val sourceTargetTableSchema = targetSchema.getProject().getSchema(
                        sourceForeignKey.getTargetEntity().getSchema().getCatalogName(),
                        sourceForeignKey.getTargetEntity().getSchema().getName()
                    )
                    val sTemp = sourceTargetTableSchema ?: targetSchema
                    val targetTargetTable = sTemp.getTables().getByName(sourceForeignKey.getTargetEntity().getName())
                    if (targetTargetTable != null) {
                        // The new key gets a name unique in the table, so it may differ from the
                        // source name when that name is already taken.
                        if (targetForeignKey == null || targetForeignKey.getTargetEntity() !== targetTargetTable) { // New FK or new relation
                            targetForeignKey = targetTable.createRelation(sourceForeignKey.getName(), targetTargetTable)
                        } else { // Existing FK to the same table is reused
                            targetForeignKey.clearAttributes()
                        }
                        targetForeignKey.deleteAction = sourceForeignKey.deleteAction
                        targetForeignKey.updateAction = sourceForeignKey.updateAction
                        targetForeignKey.relationType = sourceForeignKey.relationType
                        targetForeignKey.comment = sourceForeignKey.getComment()
                        targetForeignKey.commentTags = sourceForeignKey.commentTags
                        targetForeignKey.isVirtual = sourceForeignKey.isVirtual
                        val itS = sourceForeignKey.sourceAttributes.iterator()
                        val itT = sourceForeignKey.targetAttributes.iterator()
                        // Columns are paired by position, and pairing stops at the shorter list. A
                        // pair is added only when the referenced column exists. The local column
                        // must exist too, unless ColumnPolicy accepts missing columns for this
                        // table, in which case a null local column is passed.
                        while (itS.hasNext() && itT.hasNext()) {
                            val sourceColumn = itS.next()
                            val targetColumn = itT.next()
                            val fromColumn = sourceColumn?.let { targetTable.getColumns().getByName(it.getName()) }
                            val toColumn = targetColumn?.let { targetTargetTable.getColumns().getByName(it.getName()) }
                            if (toColumn != null && (fromColumn != null || ColumnPolicy.acceptsMissingColumns(
                                    targetTable
                                ))
                            ) {
                                targetForeignKey.addColumns(fromColumn, toColumn)
                            }
                        }
                    }
                }
            }
        }
        super.mergeFinal(av, ctx)
    }

    override fun commitInto(
        model: String,
        av: Side,
        isInline: Boolean,
    ): AlterScript {
        val script = AlterScript(model)
        val sourceTable = pair.getUnit(av.opposite()) as Table?
        val targetTable = pair.getUnit(av) as Table?
        val dbms: Dbms = Dbms.forName(model)
        // Tables and keys excluded by SyncFilter2 produce no statements.
        if (targetTable != null && !SyncFilter2.isExcluded(targetTable)) {
            val inlineForeignKeys = ArrayList<ForeignKey>()
            // First create foreign keys
            for (key in targetTable.getRelations()) {
                if (!SyncFilter2.isExcluded(key)) {
                    // In inline mode, keys that the pair's dependency lists as inline are held
                    // back and passed to the table create statement. Every other key gets its own
                    // create statement, plus a comment statement when it has a comment and the
                    // dialect supports comments.
                    if (isInline && pair.getDependency() != null && pair.getDependency()!!.getInlineForeignKeys()
                            .contains(key)
                    ) {
                        inlineForeignKeys.add(key)
                    } else {
                        val script2 = dbms.getAlterForeignKey().create(pair, key)
                        script.addAll(script2)
                        if (key.getComment() != null && dbms.getAlterForeignKey().supportsComments()) {
                            script.add(dbms.getAlterForeignKey().comment(pair, null, key))
                        }
                    }
                }
            }
            val script3: AlterScript = Dbms.forName(model).getAlterTable()
                .create(pair, targetTable, inlineForeignKeys)
            script.addAll(script3)
        }
        if (sourceTable != null && !SyncFilter2.isExcluded(sourceTable)) {
            val script3: AlterScript = Dbms.forName(model).getAlterTable()
                .drop(pair, sourceTable)
            script.addAll(script3)
        }
        return script
    }

    fun getTable(): Table {
        // Uses the pair's unit without a side and throws if there is none.
        return pair.getUnit()!! as Table
    }
}
