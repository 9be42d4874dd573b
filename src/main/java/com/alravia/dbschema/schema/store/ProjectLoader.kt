/*
 * Builds a Project from a project file read as a stream of elements. onElementStart maps each
 * element name to an XmlTag, and readElement makes the matching unit inside the unit of the
 * enclosing element; those units are kept in a stack indexed by depth. Column sequence names are
 * only noted while reading; finish links them, refreshes every query and sets the file. Each load
 * call uses a new loader, so no state carries over between files.
 */
package com.alravia.dbschema.schema.store

import com.alravia.dbschema.dbms.DbmsTypes
import com.alravia.dbschema.diagram.model.AbstractUnit
import com.alravia.dbschema.project.store.AbstractContentHandler
import com.alravia.dbschema.schema.Column
import com.alravia.dbschema.schema.Constraint
import com.alravia.dbschema.schema.Index
import com.alravia.dbschema.schema.Project
import com.alravia.dbschema.schema.Schema
import com.alravia.dbschema.schema.Sql
import com.alravia.dbschema.schema.Table
import com.alravia.dbschema.schema.UserDataType
import com.alravia.dbschema.schema.View
import com.alravia.dbschema.diagram.model.Callout
import com.alravia.dbschema.diagram.model.Depict
import com.alravia.dbschema.diagram.model.Group
import com.alravia.dbschema.schema.Diagram
import com.alravia.dbschema.schema.DiagramGroup
import com.alravia.dbschema.schema.Script
import javafx.scene.paint.Color
import unnamed.BrowseDiagram
import unnamed.BrowseTableNode
import unnamed.ColumnSpec
import unnamed.ColumnTemplate
import unnamed.CornerPosition
import unnamed.DiagramModel
import unnamed.DoubleRect
import unnamed.HighlightColor
import unnamed.JoinType
import unnamed.TableUnit
import unnamed.ContentType2
import unnamed.ForeignKeyLoader
import unnamed.IndexType
import unnamed.InternalForeignKey
import unnamed.SuperTableLinker
import unnamed.TableEntity
import unnamed.XmlTag
import java.io.File
import java.io.InputStream

/**
 * Reads a project file (.dbs). Foreign keys and super tables name tables that may come later in the
 * file, so ForeignKeyLoader and SuperTableLinker resolve them once the whole file is read.
 */
class ProjectLoader private constructor() : AbstractContentHandler() {

    /**
     * Set by the project element; schema, diagram and type lookups read it with !!, so they fail
     * if that element has not come first.
     */
    private var project: Project? = null
    private val fkLoader = ForeignKeyLoader()
    private val superTableLinker = SuperTableLinker()
    /**
     * Holds the diagram read last; group, entity and callout elements add to it, so they fail if
     * no diagram element has come before them.
     */
    private var diagram: Diagram? = null

    /** Columns whose sequence is named before the schema's sequences are read. */
    private val sequenceNames = ArrayList<Pair<Column, String>>()

    /** The unit each open element stands for, by depth; null for elements that hold a value only. */
    private val units = ArrayList<Any?>()

    override fun onElementStart(elementName: String, depth: Int) {
        // An element name that matches no entry gives a null tag, so the element and everything it
        // contains count as unknown.
        val tag = XmlTag.entries.firstOrNull { it.toString() == elementName }
        val parent = if (depth > 0) units[depth - 1] else null
        // Slot depth-1 holds the enclosing element, written by the latest element at that depth. A
        // null there means the parent was skipped or holds only a value, so this element is
        // skipped too.
        val unit = if (tag == null || (depth > 0 && parent == null)) null else readElement(tag, parent)
        while (units.size <= depth) units.add(null)
        units[depth] = unit
    }

    private fun name() = getRequired(XmlTag._name)

    private fun types() = DbmsTypes.forDbms(project!!.dbId)

    /**
     * After the when, every AbstractUnit returned, except an index, takes its virtual flag from
     * the element.
     */
    private fun readElement(tag: XmlTag, parent: Any?): Any? = when (tag) {
        XmlTag.project -> Project(name(), getRequired(XmlTag.database)).also { project = it }
        XmlTag.schema -> (parent as Project).createSchema(name()).also { it.catalogName = get(XmlTag.catalog) }
        XmlTag.table -> (parent as Schema).createTable(name()).also { table ->
            table.options = get(XmlTag.options)
            get(XmlTag.super_table)?.let {
                // Only a link is recorded, since the super table may come later in the file;
                // without super_schema, the table's own schema is assumed.
                superTableLinker.addLink(table, get(XmlTag.super_schema) ?: parent.name, it, get(XmlTag.discriminator), get(XmlTag.super_comment))
            }
        }
        XmlTag.view -> (parent as Schema).createView(name())
        XmlTag.materialized_view -> (parent as Schema).createMaterializedView(name())
        // A column element means different things depending on its parent: a column of an entity,
        // a sub-column, a query column, or a member of an index.
        XmlTag.column -> when (parent) {
            is TableEntity -> readColumn(parent.createColumn(name(), types().getType(getRequired(XmlTag.type))))
            is Column -> readColumn(parent.createSubColumn(name(), types().getType(getRequired(XmlTag.type))))
            is TableUnit -> readQueryColumn(parent).let { null }
            is Index -> parent.entity.getColumnByNameOrPath(name())?.let {
                parent.addColumn(it)
                parent.setColumnOptions(it, get(XmlTag.options))
            }.let { null }
            else -> null
        }
        XmlTag.index -> (parent as TableEntity).createIndex(name()).also {
            // The unique attribute holds an IndexType name, with NORMAL when it is absent; a name
            // that is not an entry makes valueOf throw, and the load fails.
            it.type = IndexType.valueOf(get(XmlTag.unique) ?: IndexType.NORMAL.name)
            it.specificationOptions = get(XmlTag.spec)
            it.options = get(XmlTag.options)
            // This is the only place an index gets its virtual flag, because the closing step
            // after the when skips indexes.
            it.isVirtual = getBoolean(XmlTag.virtual)
        }
        XmlTag.fk -> fkLoader.loadForeignKey(this, name(), parent as TableEntity)
        XmlTag.fk_column -> (parent as InternalForeignKey).addColumnPair(get(XmlTag._name), get(XmlTag.pk)).let { null }
        XmlTag.constraint -> (parent as Table).createConstraint(name())
        XmlTag.sequence -> (parent as Schema).createSequence(name()).also { it.options = get(XmlTag.options) }
        XmlTag.user_data_type -> (parent as Schema).createUserDataType(name())
        XmlTag.procedure -> (parent as Schema).createProcedure(name())
        XmlTag.function -> (parent as Schema).createFunction(name())
        // The table is looked up only in the trigger's own schema; when it is not found, no
        // trigger is made and the element's contents are skipped.
        XmlTag.trigger -> (parent as Schema).let { schema ->
            schema.getTableOrViewMatView(get(XmlTag.table))?.let { schema.createTrigger(name(), it) }
        }
        // Queries join by foreign keys: the schemas are all read by now, so their keys are made here.
        XmlTag.diagram -> project!!.createDiagram(name()).also { diagram = it; (parent as? DiagramGroup)?.add(it) }.also { fkLoader.createRelations() }
        // A group keeps the key from the file or gets a new one; a nested group goes into its
        // enclosing group.
        XmlTag.diagram_group -> (get(XmlTag.key) ?: unnamed.ColumnPolicy.generateKey()).let { key ->
            (parent as? DiagramGroup)?.createDiagramGroup(name(), key) ?: project!!.createDiagramGroup(name(), key)
        }
        XmlTag.group -> Group(name(), position(), get(XmlTag.color)?.let { Color.web(it) }).also { diagram!!.groups.add(it) }
        // An entity that is not found is left off the diagram; this branch always gives null, so
        // nothing inside the element is read.
        XmlTag.entity -> entity()?.let { entity ->
            Depict(diagram!!, entity, position()).also { depict ->
                depict.color = get(XmlTag.color)?.let { Color.web(it) }
                diagram!!.depicts.add(depict)
                if (parent is Group) {
                    depict.group = parent
                    parent.depicts.add(depict)
                }
            }
        }.let { null }
        // The pointer must name a CornerPosition; on is matched only against depicts already read,
        // so a callout that comes before its entity stays unattached.
        XmlTag.callout -> Callout(position(), listOf(), CornerPosition.valueOf(getRequired(XmlTag.pointer))).also { callout ->
            callout.setAttachedUnit(get(XmlTag.on)?.let { on -> diagram!!.depicts.firstOrNull { it.entity.name == on }?.entity })
            diagram!!.callouts.add(callout)
        }
        XmlTag.query -> (parent as Diagram).createQuery(name())
        XmlTag.query_table -> readQueryTable(parent)
        XmlTag.browse -> (parent as Diagram).createBrowse(name())
        // A browse's table, or one opened from it through a foreign key when nested in its element.
        XmlTag.browse_table -> entity(getRequired(XmlTag.entity))?.let { entity ->
            (if (parent is BrowseDiagram) parent.createNode(entity) else BrowseTableNode(entity).also { (parent as BrowseTableNode).addChild(it) }).also { node ->
                node.alias = get(XmlTag.alias)
                position().let { node.setPosition(it.rectX.toInt(), it.rectY.toInt()) }
            }
        }
        XmlTag.filter -> (parent as? BrowseTableNode)?.let { node -> node.attributeOf(getRequired(XmlTag.on))?.let { node.setFilter(it, getRequired(XmlTag.string)) } }.let { null }
        XmlTag.orderby -> (parent as? BrowseTableNode)?.let { node -> node.attributeOf(getRequired(XmlTag.on))?.let { node.setSort(it, getBoolean(XmlTag.asc)) } }.let { null }
        // A text element without a body leaves an empty script rather than null.
        XmlTag.text -> (parent as? Script)?.let { it.text = body.orEmpty() }.let { null }
        XmlTag.comment -> (parent as AbstractUnit).setComment(body).let { null }
        XmlTag.comment_tag -> (parent as AbstractUnit).commentTags.put(name(), get(XmlTag.value)).let { null }
        XmlTag.defo -> (parent as Column).setDefaultValue(body).let { null }
        XmlTag.enumeration -> (parent as Column).setEnumeration(body).let { null }
        XmlTag.identity -> (parent as Column).setIdentity(body).let { null }
        XmlTag.column_options -> (parent as Column).setOptions(body).let { null }
        XmlTag.type_options -> (parent as Column).setTypeOptions(body).let { null }
        // Under a diagram, this makes a Script unit that a nested text element fills. Anywhere
        // else the body goes to the parent, and procedures, triggers and rules land in the Sql
        // branch.
        XmlTag.script -> if (parent is Diagram) parent.createScript(name()) else when (parent) {
            is View -> parent.script = body
            is UserDataType -> parent.script = body
            is Sql -> parent.text = body
            is Constraint -> parent.text = body
            else -> {}
        }.let { null }
        else -> null
    }?.also { if (it is AbstractUnit && tag != XmlTag.index) it.isVirtual = getBoolean(XmlTag.virtual) }

    private fun readColumn(column: Column): Column {
        column.setPriorName(get(XmlTag.prior))
        column.length = getInt(XmlTag.length)
        column.decimal = getInt(XmlTag.decimal)
        column.definition = get(XmlTag.definition)
        get(XmlTag.spec)?.let { column.spec = ColumnSpec.valueOf(it) }
        column.isMandatory = getBoolean(XmlTag.mandatory)
        column.isUnsigned = getBoolean(XmlTag.unsigned)
        get(XmlTag.content_type)?.let { column.contentType = ContentType2.valueOf(it) }
        get(XmlTag.todo)?.let { column.toDo = HighlightColor.valueOf(it) }
        column.generatorPattern = get(XmlTag.regexp)
        column.generatorSeed = getInt(XmlTag.seed)
        column.generatorNullsPercentage = getInt(XmlTag.regexp_nulls)
        get(XmlTag.sequence)?.let { sequenceNames.add(column to it) }
        column.defaultValueConstraintName = get(XmlTag.defo_constraint)
        return column
    }

    private fun position() = DoubleRect(get(XmlTag.x)?.toDouble() ?: 0.0, get(XmlTag.y)?.toDouble() ?: 0.0,
        get(XmlTag.width)?.toDouble() ?: 0.0, get(XmlTag.height)?.toDouble() ?: 0.0)

    /** Schemas are named with their catalog where the database has catalogs, as Schema.getNameWithCatalog gives. */
    private fun entity(name: String = name()) = get(XmlTag.schema).let { schema ->
        project!!.getSchema(schema) ?: project!!.schemas.firstOrNull { it.nameWithCatalog == schema }
    }?.getTableOrViewMatView(name)

    /**
     * A table of a query: the first one of a tree stands alone, each nested one is joined into the
     * table around it by the foreign key it names.
     */
    private fun readQueryTable(parent: Any?): TableUnit? {
        // If no entity is found, no unit is made, so the element's query columns are skipped.
        val entity = entity() ?: return null
        val unit = when (parent) {
            is DiagramModel -> parent.unitFor(entity)
            is TableUnit -> {
                val fkName = get(XmlTag.fk)
                // Both entities' keys are searched, so the key is found whichever table holds it:
                // Order nested in Customer finds Order's fk_customer pointing at Customer.
                val relation = (entity.relations + (parent.entity as unnamed.TableEntity).relations)
                    .firstOrNull { it.name == fkName && (it.targetEntity === entity || it.targetEntity === parent.entity) } ?: return null
                // The join type is matched by label against the JoinType entries and applied to
                // the last join of parent.imported; an unknown label leaves the join as it is.
                parent.linkTo(relation).also { unit ->
                    val join = parent.imported.last()
                    get(XmlTag.type)?.let { label -> JoinType.entries.firstOrNull { it.label() == label }?.let { join.setJoinType(it) } }
                }
            }
            else -> return null
        }
        unit.alias = get(XmlTag.alias)
        unit.diagram.getDepictFor(unit)?.position?.setPosition(get(XmlTag.x)?.toDouble() ?: 0.0, get(XmlTag.y)?.toDouble() ?: 0.0)
        // Only the columns the file names are ticked.
        unit.updateTicks(false, false)
        return unit
    }

    private fun readQueryColumn(table: TableUnit) {
        val attribute = get(XmlTag._name)?.let { name -> (table.entity as unnamed.TableEntity).getColumnByNameOrPath(name) }
        val filter = get(XmlTag.filter)
        val aggregate = get(XmlTag.aggregate)
        val order = get(XmlTag.orderby)
        // Checked in order filter, aggregate, orderby, then a plain tick, so a column with both
        // filter and orderby becomes a filtered column only.
        val column = when {
            attribute == null -> null
            filter != null -> table.addCustomAttribute(attribute, filter)
            aggregate != null -> table.addAttributeRef(attribute, ColumnTemplate.valueOf(aggregate))
            order != null -> table.getOrCreateToggle(attribute, order == "asc")
            else -> table.findAttributeNode(attribute)?.also { it.setTicked(true) }
        }
        column?.alias = get(XmlTag.alias)
    }

    private fun finish(file: File?): Project {
        // A file with no project element ends here with IllegalArgumentException.
        val project = project ?: throw IllegalArgumentException("Not a project file: no project element")
        // Called again at the end, so keys read after the last diagram element, or in a file with
        // no diagram, are also handed to createRelations.
        fkLoader.createRelations()
        superTableLinker.applyLinks()
        // Each sequence name is looked up only in its column's own schema.
        for ((column, name) in sequenceNames) column.associatedSequence = column.entity.schema.sequences.getByName(name)
        // Queries are refreshed last, once relations, super tables and sequences are in place.
        project.diagrams.forEach { diagram -> diagram.queries.forEach { it.refresh() } }
        project.file = file
        return project
    }

    companion object {
        @JvmStatic
        fun load(file: File): Project = file.inputStream().use { ProjectLoader().apply { parse(it) }.finish(file) }

        @JvmStatic
        fun load(stream: InputStream): Project = ProjectLoader().apply { parse(stream) }.finish(null)
    }
}
