/*
 * Puts one table entity into a diagram as a tree node with two child folders: one of columns and
 * one of joins. Construction walks the entity's attributes recursively into column units. Later
 * calls add filter columns, sort toggles and template columns at set positions in the column
 * folder. linkTo builds a join and stores it in the other table's joins folder, while imported
 * relations are kept in a separate list. refresh prunes columns, joins and imported relations that
 * are marked for deletion, and sets an alias from the diagram when none is set.
 */
package unnamed

import com.alravia.dbschema.dbms.Dbms
import com.alravia.dbschema.diagram.model.AbstractUnit
import com.alravia.dbschema.diagram.model.Drawing
import com.alravia.dbschema.diagram.model.Folder
import com.alravia.dbschema.diagram.model.TreeUnit
import java.util.concurrent.CopyOnWriteArrayList
import kotlin.math.max

class TableUnit(
    val diagram: DiagramModel,
    val entity: TableEntity2,
    alias: String?
) : AbstractUnit(entity.name), TableEntity2, ValueAccessor {

    var alias: String? = alias

    /**
     * The insertion methods keep sub-column units at the front of this folder and sort toggles at
     * its end.
     */
    val columns: Folder<ColumnUnit> = Folder("Columns", "Column", this, ColumnUnit::class.java, false)

    val joins: Folder<JoinRelation> = Folder("Joins", "Join", this, JoinRelation::class.java, false)

    /**
     * Copy-on-write list, so iterating it while removeIf or callers change it does not throw
     * ConcurrentModificationException.
     */
    private val importedRelations: MutableList<JoinRelation> = CopyOnWriteArrayList()

    /**
     * Fixed order, columns first then joins; List.of makes the list itself unmodifiable.
     */
    private val children: List<TreeUnit> = java.util.List.of(columns, joins)

    /**
     * Runs after the folder fields above are initialised, which it needs because the attribute
     * tree is added into columns.
     */
    init {
        @Suppress("UNCHECKED_CAST")
        addAttributeTree(entity.attributes as List<Attribute>, null)
    }

    /**
     * Adds a join for the given relationship to the unit of the other side
     * of the relationship and returns that unit.
     */
    fun linkTo(entity: Relationship) = linkTo(entity, null)

    /**
     * Picks the far side of the relationship: if this unit's entity is the relationship's entity,
     * the target is targetEntity, otherwise entity. A self-relationship therefore links back to
     * this same unit. The join is added to the target unit's joins, not this one's.
     */
    fun linkTo(dt: Relationship, fk: String?): TableUnit {
        val target = if (dt.entity === entity) dt.targetEntity else dt.entity
        val tgtUnit = diagram.unitFor(target!!)
        val relation = JoinRelation(tgtUnit, this, dt)
        if (fk != null) relation.rename(fk)
        tgtUnit.joins.add(relation)
        return tgtUnit
    }

    /**
     * Ticks every sub-column unit whose attribute is not functional when [parentTicked] is set,
     * unticks them otherwise.
     */
    fun updateTicks(parentTicked: Boolean, ignorePrimaryKey: Boolean) {
        // Only SubColumnUnit items change; a column whose attribute spec is functional always ends
        // up unticked.
        for (uo in columnItems()) {
            (uo as? SubColumnUnit)?.let { tcs ->
                val di = tcs.attribute
                tcs.setTicked(parentTicked && di.spec != ColumnSpec.functional)
            }
        }
    }

    /**
     * Attaches the table unit to the diagram, right of all existing depicts,
     * and ticks its columns.
     */
    fun attachToDiagram(): TableUnit {
        // Finds the right edge of the rightmost depict. For depicts at x=10 width 200 and x=300
        // width 50, maxX is 350 and this unit goes to x=450, y=0. An empty diagram places it at
        // x=100.
        var maxX = 0.0
        var maxY = 0.0
        for (depict in diagram.depicts) {
            maxX = max(maxX, depict.position.x + depict.position.width)
            maxY = max(maxY, depict.position.y)
        }
        diagram.attach(this, maxX + 100, 0.0)
        updateTicks(true, false)
        return this
    }

    /**
     * Returns the backing list itself, so entries callers add are also pruned by refresh.
     */
    val imported: MutableList<JoinRelation>
        get() = importedRelations

    fun columnItems(): Folder<ColumnUnit> = columns

    override fun toString(): String {
        return if (alias != null) "$name $alias" else name
    }

    val aliasPrefix: String
        get() {
            val a = alias
            // An alias "a" gives "a."; a null or blank alias gives no prefix.
            return if (a.isNullOrBlank()) "" else "$a."
        }

    override fun getDisplayName(drawing: Drawing): String {
        // A null alias gives " ", which ifBlank turns into "", so only the name shows; alias "t"
        // gives "name t".
        return "$name${" ${alias ?: ""}".ifBlank { "" }}"
    }

    override fun isView(): Boolean = entity.isView

    fun addCustomAttribute(di: Attribute, s: String): TableColumn2 {
        val ux = TableColumn2(this, di, s)
        ux.setTicked(true)
        insertColumn(ux)
        return ux
    }

    /**
     * Steps back past the trailing run of OrderAttribute items. For [A, B, O1, O2] the new column
     * goes in at index 2, keeping sort toggles last.
     */
    private fun insertColumn(uo: ColumnUnit) {
        var index = columns.size
        while (index > 0 && columns[index - 1] is OrderAttribute) {
            index--
        }
        columns.add(index, uo)
    }

    override fun removeFilter(
        di: Attribute,
        s: String
    ) {
        for (uo in columns) {
            if (uo.attribute === di
                && uo is TableColumn2
                && s == uo.rawName
            ) {
                uo.markForDeletion()
                refresh()
            }
        }
    }

    /**
     * Returns the first OrderAttribute in the folder and updates it only when it belongs to di. If
     * the folder has none, a new toggle is appended only when the entity owns di; otherwise null
     * is returned.
     */
    fun getOrCreateToggle(di: Attribute, value: Boolean): OrderAttribute? {
        for (uo in columns) {
            if (uo is OrderAttribute) {
                if (uo.attribute === di) {
                    uo.update(value)
                }
                return uo
            }
        }
        if (entity.attributes.contains(di)) {
            val ua = OrderAttribute(this, di, value)
            columns.add(ua)
            return ua
        }
        return null
    }

    override fun setSort(
        di: Attribute,
        value: Boolean
    ) {
        getOrCreateToggle(di, value)
    }

    override fun clearSort(di: Attribute) {
        for (uo in columns) {
            if (uo is OrderAttribute && uo.attribute === di) {
                uo.markForDeletion()
                refresh()
            }
        }
    }

    /** The filter column of the attribute written as the given template, if the table has one. */
    override fun lookup(di: Attribute, s: String?): Any? =
        columns.firstOrNull { it is TableColumn2 && it.attribute === di && it.rawName == s }

    override fun indexOf(attribute: Attribute): Int {
        return 0
    }

    /**
     * Skips the leading run of SubColumnUnit items. For [S1, S2, T, O] the template goes in at
     * index 2.
     */
    fun addAttributeRef(attribute: Attribute, targetType: ColumnTemplate): TemplateUnit {
        val uu = TemplateUnit(this, attribute, targetType)
        var index = 0
        while (index < columns.size && columns[index] is SubColumnUnit) {
            index++
        }
        columns.add(index, uu)
        return uu
    }

    fun findAttributeNode(di: Attribute): SubColumnUnit? {
        for (uo in columns) {
            if (uo is SubColumnUnit && uo.attribute === di) {
                return uo
            }
        }
        return null
    }

    /**
     * Top-level attributes become direct columns, and nested ones are attached through their
     * parent's addSubAttribute. Recursion ends at an empty subAttributes list, and a null list
     * throws.
     */
    private fun addAttributeTree(
        attributes: List<Attribute>,
        parentColumn: SubColumnUnit?
    ) {
        for (di in attributes) {
            var sub: SubColumnUnit? = null
            if (parentColumn == null) {
                columns.add(SubColumnUnit(this, null, di).also { sub = it })
            } else {
                sub = parentColumn.addSubAttribute(di)
            }
            val subAttribs = di.subAttributes!!
            addAttributeTree(subAttribs, sub)
        }
    }

    override fun getParent(): TreeUnit? = diagram

    override fun getSymbolicName(): String = entity.symbolicName

    override fun getIcon(): NodeFactory = IconSet.instance.tableIcon()

    public override fun refresh() {
        // The unit's own mark comes first, then columns, the alias, joins and imported relations.
        if (entity.isMarkedForDeletion) markForDeletion()
        for (uo in columnItems()) {
            if (uo.isMarkedForDeletion) {
                columns.remove(uo)
            } else uo.refresh()
        }
        if (alias == null) alias = diagram.tableAliasFor(name) // Set the alias if not defined yet.

        for (uy in joins) {
            if (uy.isMarkedForDeletion || uy.getTargetTable().isMarkedForDeletion || uy.getSourceTable().isMarkedForDeletion) {
                joins.remove(uy)
            } else {
                uy.refresh()
                // A join's own refresh can mark it for deletion, so it is checked again
                // afterwards.
                if (uy.isMarkedForDeletion) joins.remove(uy)
            }
        }
        // Also drops relations whose target is no longer this unit.
        importedRelations.removeIf {
            it.isMarkedForDeletion
                    || it.getTargetTable() !== this
                    || it.getSourceTable().isMarkedForDeletion
        }
    }

    fun getRefName(tableSymbolicName: String?): String {
        // The entity reference, a space, then the alias. For example, ref "orders" with alias "o"
        // gives "orders o".
        return entity.ref() + " " + alias
    }

    override fun getNameWithSchemaName(): String {
        return entity.nameWithSchemaName + " " + alias
    }

    override fun quote(value: String?): String? {
        // Escapes with the Dbms chosen by the project's dbId; a null value stays null.
        return value?.let { Dbms.get(diagram.diagram.project.dbId)
            .escapeString(it) }
    }

    override fun isVirtual(): Boolean {
        return super.isVirtual()
    }

    override fun setVirtual(value: Boolean) {
        super.setVirtual(value)
    }

    override fun getRelations(): List<JoinRelation> = joins

    override fun getImportedRelations(): List<JoinRelation> = importedRelations

    override fun getAttributes(): List<ColumnUnit> = columnItems()

    override fun getChildren(): List<TreeUnit> = children
}
