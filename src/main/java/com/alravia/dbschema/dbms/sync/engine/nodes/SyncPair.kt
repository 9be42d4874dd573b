package com.alravia.dbschema.dbms.sync.engine.nodes

import com.alravia.dbschema.dbms.Dbms
import com.alravia.dbschema.dbms.sync.engine.diffs.AbstractDiff
import com.alravia.dbschema.dbms.sync.engine.diffs.AlterScript
import com.alravia.dbschema.dbms.sync.engine.diffs.ColumnDataTypeDiff
import com.alravia.dbschema.dbms.sync.engine.diffs.RenameDiff
import com.alravia.dbschema.dbms.sync.engine.diffs.SqlExistsDiff
import com.alravia.dbschema.dbms.sync.engine.diffs.TableExistsDiff
import com.alravia.dbschema.dbms.sync.engine.diffs.UnitExistsDiff
import com.alravia.dbschema.dbms.sync.engine.diffs.ViewExistsDiff
import com.alravia.dbschema.dbms.sync.model.SyncFilter
import com.alravia.dbschema.diagram.model.AbstractUnit
import com.alravia.dbschema.schema.Column
import com.alravia.dbschema.schema.Connector
import com.alravia.dbschema.schema.ForeignKey
import com.alravia.dbschema.schema.Index
import com.alravia.dbschema.schema.MaterializedView
import com.alravia.dbschema.schema.Project
import com.alravia.dbschema.schema.Schema
import com.alravia.dbschema.schema.Sql
import com.alravia.dbschema.schema.Table
import com.alravia.dbschema.schema.UserDataType
import com.alravia.dbschema.schema.View
import unnamed.DiffAction
import unnamed.IndexType
import unnamed.MaterializedViewDiff
import unnamed.MaterializedViewMerge
import unnamed.MergeContext
import unnamed.QueryExecutor
import unnamed.SchemaMapping
import unnamed.Side
import unnamed.SyncActionNode
import unnamed.UserDataTypeDiff
import unnamed.UserDataTypeMerge

/**
 * Two units of the same kind and name, one of each side (one may be null), with their differences and
 * the pairs of their children. Projects and schemas pair their children also when one side is missing;
 * a table, view or other unit missing on one side is one difference. Pairs without differences are left
 * out of the tree.
 */
open class SyncPair(
    left: AbstractUnit?,
    right: AbstractUnit?,
    val parentPair: SyncPair?,
    private val parentUnit: AbstractUnit?,
    val isMergeAsVirtual: Boolean,
    val mapping: SchemaMapping?,
) : SyncActionNode {

    constructor(left: AbstractUnit?, right: AbstractUnit?) : this(left, right, null, null, false, null)

    constructor(left: AbstractUnit?, mapping: SchemaMapping?, right: AbstractUnit?) : this(left, right, null, null, false, mapping)

    /** A merge that creates the unit of a missing side sets it here, so the child pairs find their parent. */
    var left: AbstractUnit? = left
        private set
    var right: AbstractUnit? = right
        private set

    @get:JvmName("unit")
    val unit: AbstractUnit? get() = left ?: right

    val childrenPairs = ArrayList<SyncPair>()
    val differences = ArrayList<AbstractDiff>()

    override var action: DiffAction? = null

    init {
        compare()
    }

    fun getUnit(): AbstractUnit? = unit

    fun getUnit(side: Side): AbstractUnit? = if (side == Side.left) left else right

    fun setUnit(side: Side, unit: AbstractUnit?) {
        if (side == Side.left) left = unit else right = unit
    }

    /** The unit on that side under which this pair's unit is (or is to be created). */
    fun getParent(side: Side): AbstractUnit? =
        parentPair?.getUnit(side) ?: parentUnit ?: getUnit(side)?.parent as AbstractUnit?

    override fun setAction(action: DiffAction?, recursive: Boolean) {
        this.action = action
        if (recursive) {
            differences.forEach { it.setAction(action, true) }
            childrenPairs.forEach { it.setAction(action, true) }
        }
    }

    private fun compare() {
        val l = left
        val r = right
        when {
            (l ?: r) is Project -> pairSchemas(l as Project?, r as Project?)
            (l ?: r) is Schema -> {
                if (l == null || r == null) differences.add(UnitExistsDiff(this))
                pairSchemaChildren(l as Schema?, r as Schema?)
            }
            l == null || r == null -> differences.add(existsDiff(l ?: r!!))
            l is Table && r is Table -> pairTableChildren(l, r)
            l is MaterializedView && r is MaterializedView ->
                if (normalized(l.script) != normalized(r.script)) differences.add(MaterializedViewDiff(this))
            l is UserDataType && r is UserDataType ->
                if (normalized(l.script) != normalized(r.script)) differences.add(UserDataTypeDiff(this))
            l is Column && r is Column -> {
                if (!l.name.equals(r.name, ignoreCase = true)) differences.add(RenameDiff(this))
                if (ColumnDataTypeDiff.differ(l, r)) differences.add(ColumnDataTypeDiff(this))
            }
            l is Index || l is ForeignKey -> if (!l.name.equals(r.name, ignoreCase = true) && !namedByDatabase(l)) differences.add(RenameDiff(this))
        }
    }

    /** MySQL and MariaDB name every primary key PRIMARY, whatever name the statement gives it. */
    private fun namedByDatabase(unit: AbstractUnit): Boolean =
        unit is Index && unit.type == IndexType.PRIMARY_KEY && Dbms.get(unit.entity.schema.dbId).isMySql

    /** MySQL and MariaDB make an index named as a foreign key for its columns: where only one side has it, it is left out. */
    private fun comparedIndexes(table: Table, other: Table): List<Index> = table.indexes.filter { index ->
        !Dbms.get(table.schema.dbId).isMySql || other.indexes.any { it.name.equals(index.name, true) } ||
                table.foreignKeys.none { it.name.equals(index.name, true) && sameNames(it.sourceAttributes, index.columns) }
    }

    private fun existsDiff(unit: AbstractUnit): AbstractDiff = when (unit) {
        is Table -> TableExistsDiff(this)
        is MaterializedView -> MaterializedViewMerge(this)
        is View -> ViewExistsDiff(this)
        is UserDataType -> UserDataTypeMerge(this)
        is Sql -> SqlExistsDiff(this)
        else -> UnitExistsDiff(this)
    }

    private fun normalized(text: String?): String = text?.trim()?.trimEnd(';')?.replace(Regex("\\s+"), " ")?.lowercase() ?: ""

    private fun addChild(l: AbstractUnit?, r: AbstractUnit?) {
        val child = SyncPair(l, r, this, null, isMergeAsVirtual, mapping)
        if (child.differences.isNotEmpty() || child.childrenPairs.isNotEmpty()) childrenPairs.add(child)
    }

    /** A project schema pairs with the database schema the mapping names for it (the project on either side), else by name. */
    private fun pairSchemas(l: Project?, r: Project?) {
        val rights = r?.schemas?.toMutableList() ?: mutableListOf()
        for (schema in l?.schemas ?: emptyList()) {
            val match = rights.firstOrNull { mapping?.get(schema.name) == it.name || mapping?.get(it.name) == schema.name }
                ?: rights.firstOrNull { it.name.equals(schema.name, true) && (it.catalogName ?: "").equals(schema.catalogName ?: "", true) }
                ?: rights.firstOrNull { it.name.equals(schema.name, true) }
            rights.remove(match)
            addChild(schema, match)
        }
        rights.forEach { addChild(null, it) }
    }

    private fun pairSchemaChildren(l: Schema?, r: Schema?) {
        pairByName(l?.tables, r?.tables)
        pairByName(l?.views, r?.views)
        pairByName(l?.materializedViews, r?.materializedViews)
        pairByName(l?.userDataTypes, r?.userDataTypes)
        pairByName(l?.functions, r?.functions)
        pairByName(l?.procedures, r?.procedures)
        pairByName(l?.triggers, r?.triggers)
        pairByName(l?.rules, r?.rules)
    }

    private fun pairTableChildren(l: Table, r: Table) {
        pairByName(l.columns, r.columns) { a, b -> a.priorName.equals(b.name, true) || b.priorName.equals(a.name, true) }
        pairByName(comparedIndexes(l, r), comparedIndexes(r, l)) { a, b -> a.type == b.type && sameNames(a.columns, b.columns) }
        pairByName(l.constraints, r.constraints)
        pairByName(l.foreignKeys, r.foreignKeys) { a, b ->
            a.targetEntity.name.equals(b.targetEntity.name, true) && sameNames(a.sourceAttributes, b.sourceAttributes) && sameNames(a.targetAttributes, b.targetAttributes)
        }
    }

    private fun sameNames(a: List<Column>, b: List<Column>): Boolean =
        a.size == b.size && a.indices.all { a[it].name.equals(b[it].name, true) }

    /**
     * Pairs units by name; what is left on both sides is paired when [renamed] says it is the same unit
     * under another name.
     */
    private fun <T : AbstractUnit> pairByName(l: List<T>?, r: List<T>?, renamed: ((T, T) -> Boolean)? = null) {
        val lefts = l?.toMutableList() ?: mutableListOf()
        val rights = r?.toMutableList() ?: mutableListOf()
        for (unit in l ?: emptyList()) {
            val match = rights.firstOrNull { it.name == unit.name } ?: rights.firstOrNull { it.name.equals(unit.name, true) } ?: continue
            lefts.remove(unit)
            rights.remove(match)
            addChild(unit, match)
        }
        for (unit in lefts) {
            val match = if (renamed == null) null else rights.firstOrNull { renamed(unit, it) }
            rights.remove(match)
            addChild(unit, match)
        }
        rights.forEach { addChild(null, it) }
    }

    /** Drops the differences the filter rejects, then the pairs left without any. */
    fun removeIf(filter: SyncFilter) {
        differences.removeIf { filter.rejectDiff(it) }
        childrenPairs.forEach { it.removeIf(filter) }
        childrenPairs.removeIf { it.differences.isEmpty() && it.childrenPairs.isEmpty() }
    }

    /** Every difference of the tree, parents before children. */
    fun allDifferences(): List<AbstractDiff> = differences + childrenPairs.flatMap { it.allDifferences() }

    private fun selected(filter: SyncFilter?): List<AbstractDiff> =
        allDifferences().filter { it.action != DiffAction.noAction && (filter == null || !filter.rejectDiff(it)) }

    /**
     * Makes the units on this side like the opposite ones: copies what is missing and changes what differs.
     */
    @JvmOverloads
    fun mergeInto(side: Side, filter: SyncFilter?, ctx: MergeContext? = null) {
        val diffs = selected(filter)
        diffs.forEach { it.merge(side, ctx) }
        diffs.forEach { it.mergeFinal(side, ctx) }
    }

    /**
     * The statements that turn a database like the opposite side into this side.
     */
    fun getAlterScript(dbId: String, side: Side, filter: SyncFilter?): AlterScript {
        val script = AlterScript(dbId)
        selected(filter).forEach { script.addAll(it.commitInto(dbId, side, true)) }
        return script
    }

    fun commitIntoDatabase(connector: Connector, side: Side, filter: SyncFilter?) {
        connector.startEnvoy("Sync").use { commitIntoDatabase(it, side, filter) }
    }

    /** Runs the statements one by one; a failed one ends the run, unless the executor ignores errors. */
    fun commitIntoDatabase(executor: QueryExecutor, side: Side, filter: SyncFilter?) {
        for (statement in getAlterScript(Dbms.get(executor.connector.dbId).dbId, side, filter).ordered()) {
            try {
                executor.connection.createStatement().use { it.execute(statement) }
            } catch (e: java.sql.SQLException) {
                if (!executor.ignoreErrors) throw e
                executor.onError(e)
            }
        }
    }

    /**
     * The foreign keys that can go into the CREATE TABLE of this pair's table: those to itself and to
     * tables the opposite side has already.
     */
    fun getDependency(): PairDependency? {
        val table = unit as? Table ?: return null
        val side = if (left != null) Side.right else Side.left
        val schema = getParent(side) as? Schema
        return PairDependency(table.foreignKeys.filter { fk ->
            fk.targetEntity == table || schema?.project?.getSimilarSchema(fk.targetEntity.schema)?.getTable(fk.targetEntity.name) != null
        })
    }

    class PairDependency(private val inlineForeignKeys: List<ForeignKey>) {
        fun getInlineForeignKeys(): List<ForeignKey> = inlineForeignKeys
    }

    /** A pair without child pairs shows its differences directly under its parent. */
    fun canSkipInDisplayAndShowChildrenDiffs(): Boolean = childrenPairs.isEmpty()

    fun toString(indent: Int): String {
        val sb = StringBuilder("  ".repeat(indent)).append(unit?.symbolicName).append(' ').append(unit?.name).append('\n')
        differences.forEach { sb.append("  ".repeat(indent + 1)).append(it).append('\n') }
        childrenPairs.forEach { sb.append(it.toString(indent + 1)) }
        return sb.toString()
    }

    override fun toString(): String = (unit?.symbolicName ?: "") + " " + (unit?.name ?: "")
}
