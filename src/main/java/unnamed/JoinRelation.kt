/*
 * Represents a join between two TableUnits that is built from an existing Relationship and shown
 * as a tree unit under the source table's joins. On construction it registers itself in the target
 * table's imported list. It then pairs matching column nodes from both tables, trying the
 * relation's direction first and the reverse direction when either node is missing. The paired
 * lists back the Relationship view: column count, indexed access and the last attributes. Cascade
 * text and column names come from the wrapped relation, while type, cardinality and origin are
 * fixed values.
 */
package unnamed

import com.alravia.dbschema.diagram.model.AbstractUnit
import com.alravia.dbschema.diagram.model.TreeUnit

class JoinRelation(private val sourceTable: TableUnit, private var targetTable: TableUnit, private val relation: Relationship) : AbstractUnit("Inner Join"), Relationship {

    /**
     * The default matches the "Inner Join" label passed to the superclass; setJoinType renames the
     * unit to keep the label in step.
     */
    private var joinType = JoinType.INNER_JOIN

    /**
     * Both lists grow only through addPair, so they always have the same length and index i in one
     * matches index i in the other.
     */
    private val targetAttributes = mutableListOf<ColumnUnit>()
    private val sourceAttributes = mutableListOf<ColumnUnit>()

    init {
        // The constructor adds this join to the target table, so creating a JoinRelation changes
        // that table.
        targetTable.imported.add(this)
        @Suppress("UNCHECKED_CAST")
        val sourceIterator = (relation.getSourceAttributes() as List<Attribute?>).iterator()
        @Suppress("UNCHECKED_CAST")
        val targetIterator = (relation.getTargetAttributes() as List<Attribute?>).iterator()
        // Iteration stops at the end of the shorter list. A null source column skips the pair, but
        // the target iterator still advances so later pairs stay aligned.
        while (sourceIterator.hasNext() && targetIterator.hasNext()) {
            val sourceColumn = sourceIterator.next()
            val targetColumn = targetIterator.next()
            if (sourceColumn == null) {
                continue
            }
            var sourceNode: SubColumnUnit? = sourceTable.findAttributeNode(sourceColumn)
            var targetNode: SubColumnUnit? = if (targetColumn != null) targetTable.findAttributeNode(targetColumn) else null
            // Fall back to the reversed direction when the columns do not match as given
            if (sourceNode == null || targetNode == null) {
                // Both nodes are replaced by the reversed lookup. For example, with source column
                // A and target column B, if A is not found in the source table, B is looked up
                // there and A in the target table.
                sourceNode = if (targetColumn != null) sourceTable.findAttributeNode(targetColumn) else null
                targetNode = targetTable.findAttributeNode(sourceColumn)
            }
            if (sourceNode != null && targetNode != null) {
                addPair(sourceNode as ColumnUnit, targetNode as ColumnUnit)
            }
        }
    }

    fun getRelation(): Relationship {
        return relation
    }

    fun getJoinType(): JoinType = joinType

    fun setJoinType(joinType: JoinType) {
        this.joinType = joinType
        rename(joinType.label())
    }

    /**
     * i must be below getColumnCount, or the list access throws IndexOutOfBoundsException.
     */
    fun getAttribute(i: Int, source: Boolean): ColumnUnit = if (source) sourceAttributes[i] else getTargetAttributes()[i]

    override fun getParent(): TreeUnit = sourceTable.joins

    /**
     * The join marks itself for deletion when the relation or either table is marked.
     */
    override fun refresh() {
        if (relation.isMarkedForDeletion()
            || targetTable.isMarkedForDeletion()
            || sourceTable.isMarkedForDeletion()) {
            markForDeletion()
        }
    }

    override fun getSymbolicName(): String = "Join"

    override fun getIcon(): NodeFactory? = IconCache.JOIN

    private fun addPair(source: ColumnUnit, target: ColumnUnit) {
        sourceAttributes.add(source)
        targetAttributes.add(target)
    }

    override fun getTargetAttributes(): List<ColumnUnit> {
        return targetAttributes
    }

    override fun getSourceAttributes(): List<ColumnUnit> {
        return sourceAttributes
    }

    fun getTargetTable(): TableUnit {
        return targetTable
    }

    fun getSourceTable(): TableUnit {
        return sourceTable
    }

    override fun isAutoReference(): Boolean {
        return relation.isAutoReference()
    }

    override fun getCascadeText(): String {
        return relation.getCascadeText()
    }

    override fun getColumnsName(): String {
        return relation.getColumnsName()
    }

    fun lastSource(): ColumnUnit? {
        return sourceAttributes.lastOrNull()
    }

    fun lastTarget(): ColumnUnit? {
        return targetAttributes.lastOrNull()
    }

    /**
     * Because of the addPair invariant this equals either list's size.
     */
    override fun getColumnCount(): Int =
        sourceAttributes.size.coerceAtMost(targetAttributes.size)

    override fun getRelationType(): RelationshipType = RelationshipType.Identifying
    override fun getRelationCardinality(): RelationCardinality = RelationCardinality.One
    override fun getVirtualType(): ForeignKeyOrigin = ForeignKeyOrigin.User
    override fun getChildren(): List<TreeUnit> = emptyList()
    override fun hasFlag(i: Int) : Boolean {
        // Returns true when either of the two low bits is set: 1, 2 and 3 give true, while 4 and 0
        // give false.
        return (i and 3) > 0
    }

    override fun isVirtual(): Boolean = super.isVirtual()

    override fun setVirtual(z: Boolean) {
        super.setVirtual(z)
    }

    override fun getColumnAt(i: Int, source: Boolean): Attribute = getAttribute(i, source)

    override fun getTargetEntity(): TableEntity2 = getTargetTable()

    override fun getEntity(): TableEntity2 = getSourceTable()

    override fun getLastSourceAttribute(): Attribute? = lastSource()

    override fun getLastTargetAttribute(): Attribute? = lastTarget()

}
