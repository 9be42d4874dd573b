package unnamed

import com.alravia.dbschema.diagram.model.AbstractUnit
import com.alravia.dbschema.diagram.model.Folder
import com.alravia.dbschema.diagram.model.TreeUnit
import com.alravia.dbschema.schema.Diagram
import com.alravia.dbschema.schema.Project
import com.alravia.dbschema.schema.Schema

import org.jline.utils.Log

/**
 * One node of the dependency hierarchy.
 * Holds either a project, a diagram, a schema, one of the schema folders (tables, views, materialized views)
 * or an entity reached through a relation.
 */
class DependencyNode {
    private var expanded: Boolean = false

    val unit: TreeUnit
    val entity: TableEntity2?
    val relation: Relationship?

    val children: MutableList<DependencyNode> = ArrayList()
    private fun addChild(child: DependencyNode) {
        children.add(child)
    }

    constructor(project: Project) {
        unit = project
        entity = null
        relation = null
        for (schema in project.schemas) {
            // Schemas with no related entity are left out of the tree.
            if (hasRelations(schema!!)) addChild(DependencyNode(schema))
        }
    }

    constructor(diagram: Diagram) {
        unit = diagram
        entity = null
        relation = null
        for (depict in diagram.depicts) {
            // A diagram lists every depicted entity, whether or not it has relations.
            addChild(DependencyNode(null, depict.entity))
        }
    }

    private constructor(schema: Schema) {
        unit = schema
        entity = null
        relation = null
        if (hasRelations(schema.tables)) addChild(DependencyNode(schema.tables))
        if (hasRelations(schema.views)) addChild(DependencyNode(schema.views))
        if (hasRelations(schema.materializedViews)) addChild(DependencyNode(schema.materializedViews))
    }

    private constructor(folder: Folder<*>) {
        this.unit = folder
        entity = null
        relation = null
        for (unit in folder) {
            if (hasRelations(unit)) {
                // A related unit that is not a table entity is logged and skipped.
                if (unit is TableEntity2) addChild(DependencyNode(null, unit))
                else Log.error("DependencyNode: Folder contains unit of type [" + unit.javaClass.name + "], which is not supported.")
            }
        }
    }

    /**
     * The entity reached through a relation (i.e., the opposite side of the represented line).
     */
    private constructor(relation: Relationship?, entity: TableEntity2) {
        unit = entity
        this.relation = relation
        this.entity = entity
    }

    fun expand() {
        val originEntity = entity
        // Children load lazily, and only once. Nodes without an entity never expand.
        if (!expanded && originEntity != null) {
            for (rel in originEntity.relations as List<Relationship>) {
                // The relation this node was reached through is skipped by identity, so the parent
                // is not listed again as a child.
                if (rel !== relation) {
                    // An outgoing relation leads to its target entity. A missing target throws.
                    val child = rel.targetEntity!!
                    addChild(DependencyNode(rel, child))
                }
            }
            for (rel in originEntity.importedRelations as List<Relationship>) {
                if (rel !== relation) {
                    // An imported relation leads back to the entity that owns it.
                    addChild(DependencyNode(rel, rel.entity))
                }
            }
            expanded = true
        }
    }

    fun describe(): String {
        val builder = StringBuilder()
        var first = true
        if (relation != null) {
            builder.append(relation).append(" (")

            val originAttrIter = (relation.sourceAttributes as List<Attribute?>).iterator()
            val targetAttrIter = (relation.targetAttributes as List<Attribute?>).iterator()

            // Columns are paired by position; extra columns on the longer side are ignored.
            while (originAttrIter.hasNext() && targetAttrIter.hasNext()) {
                val originColumn = originAttrIter.next()
                val targetColumn = targetAttrIter.next()
                // The separator is added before the null check. So a pair with a null column
                // leaves an empty slot, as in "(a, , c)".
                if (!first) builder.append(", ")
                else first = false

                if (originColumn == null || targetColumn == null) continue

                // Equal names (ignoring case) print once, e.g. "id". Otherwise both print, e.g.
                // "cust_id=id".
                if (originColumn.name.equals(targetColumn.name, ignoreCase = true)) {
                    builder.append(originColumn)
                } else {
                    builder.append(originColumn).append("=").append(targetColumn)
                }
            }
            builder.append(")")
        }
        return builder.toString()
    }

    val isLeaf: Boolean
        get() = expanded && children.isEmpty()

    /**
     * Filters all entities from a [TreeUnit] that do not relate to any other entity of the tree.
     */
    companion object RelationFilter {

        /**
         * Determines if any leaf of a given [TreeUnit] relates to another entity.
         * When given a leaf entity, it determines if that entity relates to any other entity.
         *
         * @param unit The unit to be processed.
         * @return `true` if one or more descendants of the given [TreeUnit] relate to any
         * other entities; otherwise `false`.
         */
        private fun hasRelations(unit: TreeUnit): Boolean {
            // Folders and schemas recurse until the first related entity is found.
            return if (unit is TableEntity2) {
                unit.importedRelations.isNotEmpty() || unit.relations.isNotEmpty()
            } else {
                for (child in unit.children) {
                    if (hasRelations(child)) return true
                }
                false
            }
        }
    }
}
