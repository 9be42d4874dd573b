/*
 * Implements Relationship as a tree unit under its owning Shape that carries no columns. The
 * attribute lists are empty, column queries return null, empty text or zero, and the type,
 * cardinality and origin are fixed. Only the target can change: attachTo sets it and also adds
 * this line to that target's lines.
 */
package unnamed

import com.alravia.dbschema.diagram.model.AbstractUnit
import com.alravia.dbschema.diagram.model.TreeUnit

class RelationLine (
    val parentEntity: Shape,
    name : String
) : AbstractUnit(name), Relationship {
    private var targetEntity : Shape? = null
    private val sourceAttributes = listOf<Attribute>()
    private val targetAttributes = listOf<Attribute>()
    private var flags = 0

    override fun refresh() {}

    override fun getParent(): TreeUnit? {
        return parentEntity
    }

    override fun getSymbolicName(): String {
        return "Line"
    }

    override fun getIcon(): NodeFactory {
        return AppContext.foreignKeyIcon()
    }

    override fun getOwnerEntity(): Shape = parentEntity
    /**
     * Must run before requireTargetEntity or getTargetEntity, which throw NullPointerException
     * while no target is set.
     */
    fun attachTo(d : Shape ){
        targetEntity = d
        targetEntity!!.lines.add(this)
    }
    /**
     * Casts the target, so a Shape that is not a TableEntity throws ClassCastException; the result
     * is never null.
     */
    override fun getTargetEntity(): TableEntity? = requireTargetEntity() as TableEntity
    override fun requireTargetEntity(): Shape {
        return targetEntity!!
    }

    override fun getSourceAttributes(): List<Attribute> = sourceAttributes

    override fun getTargetAttributes(): List<Attribute> = targetAttributes

    override fun getColumnAt(index: Int, source: Boolean): Attribute? = null

    override fun getColumnsName(): String = ""

    override fun getCascadeText(): String = ""

    override fun getColumnCount(): Int = 0

    override fun isAutoReference(): Boolean = false

    override fun getLastSourceAttribute(): Attribute? = null

    override fun getLastTargetAttribute(): Attribute? = null

    /**
     * True when flag shares a bit with flags: flags 0b0110 and flag 0b0010 give 2, which is
     * greater than 0.
     */
    override fun hasFlag(flag: Int): Boolean {
        return (flags and flag) > 0
    }

    override fun getRelationType(): RelationshipType = RelationshipType.Identifying

    override fun getRelationCardinality(): RelationCardinality = RelationCardinality.One

    override fun getVirtualType() : ForeignKeyOrigin = ForeignKeyOrigin.User

    override fun getChildren(): List<TreeUnit> = listOf()

    override fun getEntity(): TableEntity? {
        return getOwnerEntity() as TableEntity
    }
}
