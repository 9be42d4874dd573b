/*
 * Turns a Project into XML through an XmlWriter. The project element holds its comment, then each
 * schema with its tables, views, sequences, user data types and stored code, then diagram groups,
 * then the diagrams outside any group. Writers recurse down the model: each opens an element with
 * start, adds attributes and flags, writes its children and closes with end, and most call
 * writeComment. The class keeps no state, and write makes a new instance for each call. save wraps
 * write so that a temporary file replaces the target only once writing has finished.
 */
package unnamed

import com.alravia.dbschema.diagram.model.Callout
import com.alravia.dbschema.diagram.model.Depict
import com.alravia.dbschema.diagram.model.Drawing
import com.alravia.dbschema.diagram.model.TreeUnit
import com.alravia.dbschema.diagram.model.AbstractUnit
import com.alravia.dbschema.schema.Column
import com.alravia.dbschema.schema.Diagram
import com.alravia.dbschema.schema.DiagramGroup
import com.alravia.dbschema.schema.MaterializedView
import com.alravia.dbschema.schema.Project
import com.alravia.dbschema.schema.Schema
import com.alravia.dbschema.schema.Table
import com.alravia.dbschema.schema.Trigger
import java.io.File
import java.nio.file.Files
import java.nio.file.StandardCopyOption

/**
 * Format to export a part of diagram.
 */
class ModelSerializer private constructor() {

    /**
     * Each index becomes an index element with its name, type, specification and options, then its
     * comment. One column child follows per indexed column, in the index's column order, carrying
     * that column's options as the index reports them.
     */
    private fun writeIndexes(to: XmlWriter, table: TableEntity) {
        for (index in table.indexes) {
            to.start(XmlTag.index)
                    .attr(XmlTag._name, index)
                    .attr(XmlTag.unique, index.type)
                    .attr(XmlTag.spec, index.specificationOptions)
                    .attr(XmlTag.options, index.options)
            if (index.isVirtual) {
                to.flag(XmlTag.virtual)
            }
            writeComment(index, to)
            for (column in index.columns) {
                to.start(XmlTag.column)
                        .attr(XmlTag._name, column)
                        .attr(XmlTag.options, index.getColumnOptions(column))
                        .end(XmlTag.column)
            }
            to.end(XmlTag.index)
        }
    }

    /**
     * Writes the unit's comment element, then one comment_tag element per key of commentTags,
     * giving the key as name and its mapped value as value, in the map's key order; nearly every
     * writer here calls it.
     */
    fun writeComment(unit: TreeUnit, to: XmlWriter) {
        to.element(XmlTag.comment, unit.comment)
        val commentTags = unit.commentTags
        for (tag in commentTags.keys) {
            to.start(XmlTag.comment_tag)
                    .attr(XmlTag._name, tag)
                    .attr(XmlTag.value, commentTags[tag])
                    .end(XmlTag.comment_tag)
        }
    }

    /**
     * Optional attributes are written only when they differ from their defaults: a spec other than
     * normal, a known content type, a set highlight, or a seed of 0 or more. For example, a column
     * with generatorSeed -1 gets no seed attribute, while seed 0 writes a seed of 0.
     */
    private fun writeColumns(to: XmlWriter, columns: List<Column>) {
        for (column in columns) {
            to.start(XmlTag.column)
                    .attr(XmlTag._name, column.getName())
                    .attr(XmlTag.prior, column.getPriorName())
                    .attr(XmlTag.type, column.dataType)
            if (column.hasLength()) to.attr(XmlTag.length, column.length)
            if (column.hasDecimal()) to.attr(XmlTag.decimal, column.decimal)
            to.attr(XmlTag.definition, column.definition)
            if (column.spec !== ColumnSpec.normal) to.attr(XmlTag.spec, column.spec)
            if (column.isMandatory) to.flag(XmlTag.mandatory)
            if (column.isUnsigned) to.flag(XmlTag.unsigned)
            if (column.contentType !== ContentType2.UNKNOWN) to.attr(XmlTag.content_type, column.contentType)
            if (column.toDo !== HighlightColor.Unset) to.attr(XmlTag.todo, column.toDo)
            to.attr(XmlTag.regexp, column.generatorPattern)
            if (column.generatorSeed > -1) to.attr(XmlTag.seed, column.generatorSeed)
            if (column.hasGeneratorNullsPercentage()) to.attr(XmlTag.regexp_nulls, column.generatorNullsPercentage)
            if (column.associatedSequence != null) to.attr(XmlTag.sequence, column.associatedSequence!!.name)
            if (column.isVirtual) to.flag(XmlTag.virtual)
            to.attr(XmlTag.defo_constraint, column.defaultValueConstraintName)
            // Default value, enumeration, identity, column options and type options are child
            // elements, written after all the column's attributes and in this fixed order.
            to.element(XmlTag.defo, column.defaultValue).element(XmlTag.enumeration, column.enumeration).element(XmlTag.identity, column.identity).element(
                XmlTag.column_options,
                column.options
            ).element(XmlTag.type_options, column.typeOptions)
            writeComment(
                column, to
            )
            // Sub-columns are written inside the parent's column element before it is closed, so
            // nesting in the XML follows the column tree to any depth.
            val subColumns = column.subColumns
            if (!subColumns.isEmpty()) {
                writeColumns(to, subColumns)
            }
            to.end(XmlTag.column)
        }
    }

    /**
     * The schema comes from ColumnPolicy.schemaOf on the browsed entity, and the !! makes an
     * entity without a schema throw a NullPointerException right after the start tag.
     */
    private fun writeBrowseTable(to: XmlWriter, browseTable: BrowseTableNode) {
        to.start(XmlTag.browse_table)
                .attr(XmlTag.schema, ColumnPolicy.schemaOf((browseTable.entity() as TreeUnit))!!.getNameWithCatalog())
        to.attr(XmlTag.entity, browseTable.entity());
        to.attr(XmlTag.alias, browseTable.alias)
                .attr(XmlTag.fk, browseTable.foreignKey())
                .element(XmlTag.fk_out, browseTable.foreignKeyOut())
                .attr(XmlTag.x, browseTable.x())
                .attr(XmlTag.y, browseTable.y())
                .attr(XmlTag.width, browseTable.width())
                .attr(XmlTag.height, browseTable.height())
        if (browseTable.viewSettings().isRecordView()) to.flag(XmlTag.record_view)
        to.attr(XmlTag.filter, browseTable.filter())
        // Each column filter becomes its own filter child, with on set to the map key and string
        // set to the filter text, alongside the table-wide filter attribute.
        for (entry in browseTable.columnFilters().entries) {
            val key = entry.key
            val value = entry.value
            to.start(XmlTag.filter).attr(XmlTag.on, key).attr(XmlTag.string, value).end(XmlTag.filter)
        }
        for (attribute in browseTable.orderByColumns()) {
            to
                    .start(XmlTag.orderby)
                    .attr(XmlTag.on, attribute)
            // Only a sort order of exactly 1 writes the asc flag; any other value leaves the
            // orderby element without it.
            if (browseTable.sortOrder(attribute) == 1) to.flag(XmlTag.asc)
            to.end(XmlTag.orderby)
        }
        // Child browse tables are nested inside this element by recursion, and this table's
        // comment is written after them.
        for (child in browseTable.childTables()) {
            writeBrowseTable(to, child)
        }
        writeComment(browseTable, to)
        to.end(XmlTag.browse_table)
    }

    /**
     * The writeTarget switch decides whether an attached callout records the name of its unit;
     * writeDiagram always passes true.
     */
    private fun writeCallout(to: XmlWriter, callout: Callout, writeTarget: Boolean) {
        to.start(XmlTag.callout)
            .attr(XmlTag.x, callout.getPosition().x())
            .attr(XmlTag.y, callout.getPosition().y())
            .attr(XmlTag.pointer, callout.corner)
        // A free callout keeps its own comment; an attached one only names the unit it points to
        if (callout.attachedUnit() == null) {
            writeComment(callout, to)
        } else if (writeTarget) {
            to.attr(XmlTag.on, callout.attachedUnit().name)
        }
        to.end(XmlTag.callout)
    }

    /**
     * Each line of the shape stores its target as that shape's index in drawing.shapes, so a line
     * to the third shape writes 2. A target missing from the list gives -1 by List.indexOf.
     */
    private fun writeShape(to: XmlWriter, drawing: Drawing, shape: Shape) {
        to.start(XmlTag.shape)
                .attr(XmlTag.x, shape.depict.getPosition().x())
                .attr(XmlTag.y, shape.depict.getPosition().y())
                .attr(XmlTag.style, shape.kind)
                .attr(XmlTag.color, ColorUtil.toHex(shape.color))
        writeComment(shape, to)
        for (line in shape.lines) {
            to.start(XmlTag.line)
                    .attr(XmlTag._name, line.name)
                    .attr(XmlTag.shape, drawing.shapes.indexOf(line.requireTargetEntity()))
            writeComment(line, to)
            to.end(XmlTag.line)
        }
        to.end(XmlTag.shape)
    }

    /**
     * Writes one query table and, nested inside it, the tables it imports. Each import gets a
     * recursive call that passes the import as its join; the root call passes a null join.
     */
    private fun writeQueryTable(to: XmlWriter, depict: Depict, join: JoinRelation?) {
        val tableUnit = depict.entity as TableUnit
        to.start(XmlTag.query_table).attr(
            XmlTag.schema,
            ColumnPolicy.ownerSchema(tableUnit.entity).getNameWithCatalog()
        )
        to.attr(XmlTag._name, tableUnit.entity)
        to.attr(XmlTag.alias, tableUnit.alias)
            .attr(XmlTag.x, depict.position.x())
            .attr(XmlTag.y, depict.position.y())
        // Only nested tables carry fk and type, both taken from the join that links them to their
        // parent.
        if (join != null) {
            to.attr(XmlTag.fk, join.getRelation())
                .attr(XmlTag.type, join)
        }
        for (queryColumn in tableUnit.columns) {
            // Unticked columns are left out completely. A ticked column without an attribute still
            // gets its alias and any functional attributes, but no name.
            if (queryColumn.isTicked) {
                to.start(XmlTag.column)
                val attribute = queryColumn.attribute
                if (attribute != null) {
                    to.attr(XmlTag._name, attribute.name)
                }
                to.attr(XmlTag.alias, queryColumn.alias)
                // Only functional columns get the extra attributes below: filter for TableColumn2,
                // aggregate for TemplateUnit, and orderby as asc or desc for OrderAttribute.
                if (queryColumn is FunctionalUnit) {
                    if (queryColumn is TableColumn2) {
                        to.attr(XmlTag.filter, queryColumn.rawName)
                    }
                    if (queryColumn is TemplateUnit) {
                        to.attr(XmlTag.aggregate, queryColumn.template)
                    }
                    if (queryColumn is OrderAttribute) {
                        to.attr(XmlTag.orderby, if (queryColumn.isAscending()) "asc" else "desc")
                    }
                }

                to.end(XmlTag.column)
            }
        }
        for (imported in tableUnit.imported) {
            // The imported table's depict is looked up in the same diagram, and the !! throws if
            // the source table has no depict there.
            val depictFor = depict.diagram.getDepictFor(imported.getSourceTable())!!
            writeQueryTable(
                to, (depictFor), imported
            )
        }

        to.end(XmlTag.query_table)
    }

    private fun writeProject(project: Project, to: XmlWriter) {
        to.write("<?xml version=\"1.0\" encoding=\"UTF-8\" ?>\n")
        to.start(XmlTag.project).attr(XmlTag._name, project.name).attr(XmlTag.database, project.dbId)
        writeComment(project, to)
        for (schema in project.schemas) writeSchema(schema, to)
        // Diagrams come after the schemas, so their tables are known when the file is read; those of a
        // diagram group inside the group's element.
        for (group in project.diagramGroups) writeDiagramGroup(group, to)
        // Diagrams that belong to a group are skipped here, since writeDiagramGroup writes them
        // inside their group.
        for (diagram in project.diagrams) if (diagram.parentDiagramGroup == null) writeDiagram(diagram, to)
        to.end(XmlTag.project)
    }

    /**
     * Writes a schema's contents in a fixed order: tables, then views and materialized views, then
     * sequences, user data types, and finally procedures, functions and triggers.
     */
    private fun writeSchema(schema: Schema, to: XmlWriter) {
        to.start(XmlTag.schema).attr(XmlTag._name, schema.name).attr(XmlTag.catalog, schema.catalogName)
        writeComment(schema, to)
        for (table in schema.tables) {
            to.start(XmlTag.table).attr(XmlTag._name, table.name).attr(XmlTag.options, table.options)
            // Super table attributes are written only for a table that has a super table: its
            // schema, its name and the discriminator.
            table.superTable?.let {
                to.attr(XmlTag.super_schema, it.schema.name).attr(XmlTag.super_table, it.name)
                    .attr(XmlTag.discriminator, table.superTableDiscriminator)
            }
            writeEntity(table, to)
            for (constraint in table.constraints) {
                writeUnit(XmlTag.constraint, constraint, to) { to.element(XmlTag.script, constraint.text) }
            }
            to.end(XmlTag.table)
        }
        // Plain views come before materialized views, and the tag follows each view's runtime type
        // rather than the list it came from.
        for (view in schema.views + schema.materializedViews) {
            val tag = if (view is MaterializedView) XmlTag.materialized_view else XmlTag.view
            to.start(tag).attr(XmlTag._name, view.name)
            writeEntity(view, to)
            to.element(XmlTag.script, view.script)
            to.end(tag)
        }
        for (sequence in schema.sequences) {
            writeUnit(XmlTag.sequence, sequence, to) { to.attr(XmlTag.options, sequence.options) }
        }
        for (type in schema.userDataTypes) {
            writeUnit(XmlTag.user_data_type, type, to) { to.element(XmlTag.script, type.script) }
        }
        for (sql in schema.procedures + schema.functions + schema.triggers) {
            val tag = when (sql) {
                is Trigger -> XmlTag.trigger
                is com.alravia.dbschema.schema.Function -> XmlTag.function
                else -> XmlTag.procedure
            }
            writeUnit(tag, sql, to) {
                if (sql is Trigger) to.attr(XmlTag.table, sql.owningTable.name)
                to.element(XmlTag.script, sql.text)
            }
        }
        to.end(XmlTag.schema)
    }

    /**
     * Shared layout for named units: name, virtual flag, then whatever body writes, then comment,
     * then end. Because body runs while the element is open, it can add attributes or child
     * elements.
     */
    private fun writeUnit(tag: XmlTag, unit: AbstractUnit, to: XmlWriter, body: () -> Unit) {
        to.start(tag).attr(XmlTag._name, unit.name)
        if (unit.isVirtual) to.flag(XmlTag.virtual)
        body()
        writeComment(unit, to)
        to.end(tag)
    }

    /**
     * Fills an element the caller has already opened: virtual flag, comment, columns, indexes,
     * then foreign keys. The caller closes the element after any script or constraints it adds.
     */
    private fun writeEntity(entity: TableEntity, to: XmlWriter) {
        if (entity.isVirtual) to.flag(XmlTag.virtual)
        writeComment(entity, to)
        writeColumns(to, entity.attributes)
        writeIndexes(to, entity)
        writeForeignKeys(to, entity)
    }

    // Read back by ForeignKeyLoader.loadForeignKey
    private fun writeForeignKeys(to: XmlWriter, entity: TableEntity) {
        // Only a Table can have a super table; for views this is null, so every relation is
        // written as a foreign key.
        val superTable = (entity as? Table)?.superTable
        for (fk in entity.relations) {
            if (superTable != null && fk.targetEntity === superTable && fk.virtualType == ForeignKeyOrigin.SuperTable) {
                // Written as the table's super_comment; SuperTableLinker creates it again.
                to.attr(XmlTag.super_comment, fk.comment)
                continue
            }
            to.start(XmlTag.fk)
                .attr(XmlTag._name, fk.name)
                .attr(XmlTag.to_schema, fk.targetEntity.schema.name)
                .attr(XmlTag.to_table, fk.targetEntity.name)
                .attr(XmlTag.type, fk.relationType)
                .attr(XmlTag.cardinality, fk.relationCardinality)
                .attr(XmlTag.range_from, fk.logicalRangeFrom)
                .attr(XmlTag.range_to, fk.logicalRangeTo)
                .attr(XmlTag.options, fk.options)
            if (fk.deleteAction != ForeignKeyAction.noAction) to.attr(XmlTag.delete_action, fk.deleteAction)
            if (fk.updateAction != ForeignKeyAction.noAction) to.attr(XmlTag.update_action, fk.updateAction)
            if (fk.isLogicalMandatory) to.flag(XmlTag.mandatory)
            if (fk.isVirtual) to.flag(XmlTag.virtual)
            writeComment(fk, to)
            // Columns are paired by position, the i-th source attribute mapping to the i-th target
            // attribute, so both lists need at least columnCount entries.
            for (i in 0 until fk.columnCount) {
                to.start(XmlTag.fk_column)
                    .attr(XmlTag._name, fk.sourceAttributes[i].nameWithPath)
                    .attr(XmlTag.pk, fk.targetAttributes[i].nameWithPath)
                    .end(XmlTag.fk_column)
            }
            to.end(XmlTag.fk)
        }
    }

    /**
     * A diagram: its depicts with their place, its groups with the depicts they hold, its callouts
     * and shapes, then its queries, scripts and browses.
     */
    private fun writeDiagram(diagram: Diagram, to: XmlWriter) {
        to.start(XmlTag.diagram).attr(XmlTag._name, diagram.name)
        writeComment(diagram, to)
        // Only depicts outside any group are written here; grouped ones are written inside their
        // group element below.
        for (depict in diagram.depicts) {
            if (depict.isGroupFree) writeDepict(to, depict)
        }
        for (group in diagram.groups) {
            to.start(XmlTag.group).attr(XmlTag._name, group.name).attr(XmlTag.color, group.color?.let { ColorUtil.toHex(it) })
            writePosition(to, group.position)
            for (depict in group.depicts) writeDepict(to, depict)
            to.end(XmlTag.group)
        }
        for (callout in diagram.callouts) writeCallout(to, callout, true)
        for (shape in diagram.shapes) writeShape(to, diagram, shape)
        for (query in diagram.queries) {
            to.start(XmlTag.query).attr(XmlTag._name, query.name)
            // Each table that joins no other starts a tree; the tables joined into it nest inside.
            for (depict in query.depicts) {
                if ((depict.entity as TableUnit).joins.isEmpty()) writeQueryTable(to, depict, null)
            }
            to.end(XmlTag.query)
        }
        for (script in diagram.scripts) {
            to.start(XmlTag.script).attr(XmlTag._name, script.name).element(XmlTag.text, script.text).end(XmlTag.script)
        }
        for (browse in diagram.browses) {
            to.start(XmlTag.browse).attr(XmlTag._name, browse.name)
            for (table in browse.nodes) writeBrowseTable(to, table)
            to.end(XmlTag.browse)
        }
        to.end(XmlTag.diagram)
    }

    /** A diagram group with its diagrams and the groups inside it, in their order. */
    private fun writeDiagramGroup(group: DiagramGroup, to: XmlWriter) {
        // Children are written in their stored order, recursing into nested groups; a child that
        // is neither a group nor a diagram is skipped.
        to.start(XmlTag.diagram_group).attr(XmlTag._name, group.name).attr(XmlTag.key, group.key)
        writeComment(group, to)
        for (child in group.children) {
            if (child is DiagramGroup) writeDiagramGroup(child, to) else if (child is Diagram) writeDiagram(child, to)
        }
        to.end(XmlTag.diagram_group)
    }

    /**
     * A depict points at its entity by schema name and entity name, then stores its position and
     * its color as hex.
     */
    private fun writeDepict(to: XmlWriter, depict: Depict) {
        val entity = depict.entity as TableEntity
        to.start(XmlTag.entity).attr(XmlTag.schema, entity.schema.name).attr(XmlTag._name, entity.name)
        writePosition(to, depict.position)
        to.attr(XmlTag.color, depict.color?.let { ColorUtil.toHex(it) })
        to.end(XmlTag.entity)
    }

    private fun writePosition(to: XmlWriter, position: DoubleRect) {
        to.attr(XmlTag.x, position.rectX).attr(XmlTag.y, position.rectY)
            .attr(XmlTag.width, position.rectWidth).attr(XmlTag.height, position.rectHeight)
    }

    companion object {
        /**
         * Writes next to the file first and then replaces it, so a failed save leaves the old file whole.
         */
        @JvmStatic
        fun save(project: Project, file: File) {
            // The temporary file sits beside the target with .saving appended, so model.xml is
            // first written as model.xml.saving. absoluteFile gives a bare file name a parent
            // directory.
            val temp = File(file.absoluteFile.parentFile, file.name + ".saving")
            // use closes the writer even if writing throws. The exception then skips the move,
            // leaving the old file and the partial temporary file in place.
            XmlWriter(temp.bufferedWriter(Charsets.UTF_8)).use { write(project, it) }
            Files.move(temp.toPath(), file.toPath(), StandardCopyOption.REPLACE_EXISTING)
            // The project's file is updated only after the move has succeeded.
            project.file = file
        }

        /** The project file's text, as ProjectLoader reads it. */
        @JvmStatic
        fun write(project: Project, to: XmlWriter) = ModelSerializer().writeProject(project, to)
    }
}
