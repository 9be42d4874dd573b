/*
 * Base node for a column listed under a table in a diagram tree, optionally backed by an Attribute
 * whose data type and spec it reads. Nested columns come from addSubAttribute, which wraps each
 * attribute in a SubColumnUnit whose parent column is this unit. The tick and alias queries then
 * walk that list recursively. Subclasses override refresh, type strings and markers to read live
 * values from their attribute.
 */
package unnamed

import com.alravia.dbschema.dbms.DbmsTypes
import com.alravia.dbschema.diagram.model.AbstractUnit
import com.alravia.dbschema.diagram.model.TreeUnit
import com.alravia.dbschema.schema.DataType
import com.alravia.dbschema.schema.Sequence

abstract class ColumnUnit(
    open val treeParent: TableUnit,
    val parentColumn: ColumnUnit? = null,
    open val attribute: Attribute? = null,
    name: String,
    private val contentType: ContentType2 = ContentType2.UNKNOWN
) : AbstractUnit(name), Attribute {

    override fun getContentType(): ContentType2 = contentType

    /**
     * This stays zero, so the base hasMarker check is false for every mask; SubColumnUnit answers
     * from its attribute instead.
     */
    private val markers = 0

    override fun getSymbolicName()  = "Column"

    var alias: String? = null
        set(alias) {
            field = alias.trimToNull()
        }


    private var isTicked = false

    override fun isTicked() = isTicked

    fun setTicked(ticked: Boolean) {
        isTicked = ticked
    }

    override fun hasMarker(mask: Int): Boolean {
        return (markers and mask) > 0
    }

    override fun getEntity(): TableEntity2 = treeParent

    /**
     * Filled by addSubAttribute in insertion order and read by the recursive tick and alias walks
     * below.
     */
    protected val subColumns: MutableList<ColumnUnit> = ArrayList()

    override fun getParent(): TreeUnit {
        return treeParent
    }

    override fun getIcon(): Icon {
        return Icons.defaults
    }

    override fun refresh() {
        // Overide in SubColumnUnit
    }

    override fun isSelectable(): Boolean {
        return true
    }

    override fun isMandatory() = true

    override fun getTypeString(typeStringMode: TypeStringMode) = ""

    override fun getTypeString(): String = getTypeString(TypeStringMode.documentation)

    override fun getToDo(): HighlightColor {
        return HighlightColor.Unset
    }

    override fun getDataType(): DataType
        {
            // Falls back to the VARCHAR type of the table's DBMS both when no attribute is
            // attached and when the attribute has no data type.
            val columnAttribute = attribute
            return if (columnAttribute != null) {
                columnAttribute.dataType ?: DbmsTypes.forDbms(treeParent.dbmsFor()).getDataType(ColumnType.VARCHAR)
            } else DbmsTypes.forDbms(treeParent.dbmsFor()).getDataType(ColumnType.VARCHAR)
        }


    override fun getAssociatedSequence(): Sequence? = null


    override fun getSpec(): ColumnSpec? {
        val columnAttribute = attribute
        return columnAttribute?.spec
    }

    fun hasAlias(): Boolean {
        return alias != null
    }

    override fun getNameWithPath(): String {
        return name
    }

    override fun getChildren(): List<ColumnUnit> = emptyList()

    fun addSubAttribute(attribute: Attribute): SubColumnUnit {
        val uv = SubColumnUnit(treeParent, this, attribute)
        subColumns.add(uv)
        return uv
    }

    override fun getParentAttribute(): Attribute? {
        return parentColumn
    }

    /**
     * Depth-first: returns as soon as any sub-column or any deeper descendant is ticked; a unit
     * with no sub-columns gives false.
     */
    fun hasTickedDescendant(): Boolean {
        for( uo in subColumns){
            if( uo.isTicked || uo.hasTickedDescendant() ) return true
        }

        return false
    }

    /**
     * Adds this unit's alias and those of sub-columns at every depth; the set absorbs duplicates
     * and units without an alias add nothing.
     */
    fun collectAliases(aliases: MutableSet<String>) {
        val fieldAlias = alias
        if( fieldAlias != null ) {
            aliases += fieldAlias
        }
        for( uo in subColumns){
            if( uo is SubColumnUnit ) uo.collectAliases(aliases)
        }
    }


}
