package unnamed

import com.alravia.dbschema.diagram.model.Depict
import com.alravia.dbschema.diagram.model.Drawing
import com.alravia.dbschema.diagram.model.TreeUnit
import com.alravia.dbschema.schema.Column

/**
 * Format to export a part of diagram.
 */
class ModelSerializer private constructor() {

    /**
     * Each index becomes one element holding its attributes, an optional virtual flag and its
     * comment, followed by one nested column element per indexed column that carries that column's
     * index-specific options.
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
            writeComment((index as TreeUnit), to)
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
     * Writes the plain comment first, then one comment_tag element per tag key, in the order the
     * map yields its keys.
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
     * Recursive: sub-columns are written as column elements nested inside their parent, before the
     * parent's end tag.
     */
    private fun writeColumns(to: XmlWriter, columns: List<Column>) {
        for (column in columns) {
            to.start(XmlTag.column)
                    .attr(XmlTag._name, column.getName())
                    .attr(XmlTag.prior, column.getPriorName())
                    .attr(XmlTag.type, column.dataType)
            // Length and decimal appear only when the column defines them, so an absent attribute
            // means not set.
            if (column.hasLength()) to.attr(XmlTag.length, column.length)
            if (column.hasDecimal()) to.attr(XmlTag.decimal, column.decimal)
            to.attr(XmlTag.definition, column.definition)
            if (column.spec !== ColumnSpec.normal) to.attr(XmlTag.spec, column.spec)
            if (column.isMandatory) to.flag(XmlTag.mandatory)
            if (column.isUnsigned) to.flag(XmlTag.unsigned)
            if (column.contentType !== ContentType2.UNKNOWN) to.attr(XmlTag.content_type, column.contentType)
            if (column.toDo !== HighlightColor.Unset) to.attr(XmlTag.todo, column.toDo)
            to.attr(XmlTag.regexp, column.generatorPattern)
            // A seed of -1 or lower counts as unset and is not written.
            if (column.generatorSeed > -1) to.attr(XmlTag.seed, column.generatorSeed)
            if (column.hasGeneratorNullsPercentage()) to.attr(XmlTag.regexp_nulls, column.generatorNullsPercentage)
            // The sequence is referenced by name only, so it must resolve by name when read back.
            if (column.associatedSequence != null) to.attr(XmlTag.sequence, column.associatedSequence!!.name)
            if (column.isVirtual) to.flag(XmlTag.virtual)
            to.attr(XmlTag.defo_constraint, column.defaultValueConstraintName)
            to.element(XmlTag.defo, column.defaultValue).element(XmlTag.enumeration, column.enumeration).element(XmlTag.identity, column.identity).element(
                XmlTag.column_options,
                column.options
            ).element(XmlTag.type_options, column.typeOptions)
            writeComment(
                (column as TreeUnit), (to)
            )
            val subColumns = column.subColumns
            if (!subColumns.isEmpty()) {
                writeColumns(to, subColumns)
            }
            to.end(XmlTag.column)
        }
    }

    /**
     * The schema must exist for the entity; the non-null assertion throws otherwise.
     */
    private fun writeBrowseTable(to: XmlWriter, browseTable: BrowseTableNode) {
        to.start(XmlTag.browse_table)
                .attr(XmlTag.schema, ColumnPolicy.schemaOf((browseTable.entity() as TreeUnit))!!.getNameWithCatalog())
        to.attr(XmlTag.entity, browseTable.entity());
        to.attr(XmlTag.alias, browseTable.alias())
                .attr(XmlTag.fk, browseTable.foreignKey())
                .element(XmlTag.fk_out, browseTable.foreignKeyOut())
                .attr(XmlTag.x, browseTable.x())
                .attr(XmlTag.y, browseTable.y())
                .attr(XmlTag.width, browseTable.width())
                .attr(XmlTag.height, browseTable.height())
        if (browseTable.viewSettings().isRecordView()) to.flag(XmlTag.record_view)
        to.attr(XmlTag.filter, browseTable.filter())
        // Keys must be Attribute and values String; any other entry fails the cast.
        for (entry in browseTable.columnFilters().entries) {
            val key = entry.key as Attribute;
            val value = entry.value as String;
            to.start(XmlTag.filter).attr(XmlTag.on, key).attr(XmlTag.string, value).end(XmlTag.filter)
        }
        for (attribute in browseTable.orderByColumns()) {
            to
                    .start(XmlTag.orderby)
                    .attr(XmlTag.on, attribute)
            // Only a direction of 1 writes the asc flag; every other direction writes no flag.
            if (browseTable.orderDirection(attribute) == 1) to.flag(XmlTag.asc)
            to.end(XmlTag.orderby)
        }
        // Child tables nest inside this element, ahead of its comment and end tag.
        for (child in browseTable.childTables()) {
            writeBrowseTable(to, child)
        }
        writeComment((browseTable as TreeUnit), to)
        to.end(XmlTag.browse_table)
    }

    private fun writeCallout(to: XmlWriter, callout: Callout, writeTarget: Boolean) {
        to.start(XmlTag.callout)
            .attr(XmlTag.x, callout.getPosition().x())
            .attr(XmlTag.y, callout.getPosition().y())
            .attr(XmlTag.pointer, callout.pointer())
        // A free callout keeps its own comment; an attached one only names the unit it points to
        if (callout.attachedUnit() == null) {
            writeComment(callout as TreeUnit, to)
        } else if (writeTarget) {
            // The target name is written only when the caller asks for it; otherwise an attached
            // callout records no target at all.
            to.attr(XmlTag.on, callout.attachedUnit().name)
        }
        to.end(XmlTag.callout)
    }

    private fun writeShape(to: XmlWriter, drawing: Drawing, shape: Shape) {
        to.start(XmlTag.shape)
                .attr(XmlTag.x, shape.figure().getPosition().x())
                .attr(XmlTag.y, shape.figure().getPosition().y())
                .attr(XmlTag.style, shape.style())
                .attr(XmlTag.color, ColorUtil.toHex(shape.color()))
        writeComment(shape as TreeUnit, to)
        for (line in shape.lines()) {
            to.start(XmlTag.line)
                    .attr(XmlTag._name, line.name)
                    .attr(XmlTag.shape, drawing.shapes.indexOf(line.targetShape()))
            writeComment(line as TreeUnit, to)
            to.end(XmlTag.line)
        }
        to.end(XmlTag.shape)
    }

    /**
     * Recursive: each imported relation writes its source table nested inside this one. The join
     * is null for the starting table, and fk and type are written only when it is present.
     */
    private fun writeQueryTable(to: XmlWriter, depict: Depict, join: JoinRelation?) {
        val tableUnit = depict.entity as TableUnit
        to.start(XmlTag.query_table).attr(
            XmlTag.schema,
            ColumnPolicy.ownerSchema((tableUnit.entity as TreeUnit)).getNameWithCatalog()
        )
        to.attr(XmlTag._name, tableUnit.entity)
        to.attr(XmlTag.alias, tableUnit.schemaName)
            .attr(XmlTag.x, depict.position.x())
            .attr(XmlTag.y, depict.position.y())
        if (join != null) {
            to.attr(XmlTag.fk, join.relation)
                .attr(XmlTag.type, join)
        }
        for (queryColumn in tableUnit.columns) {
            // Unticked columns are left out entirely.
            if (queryColumn.isTicked) {
                to.start(XmlTag.column)
                val attribute = queryColumn.attribute
                // Without an attribute, the column carries no name and is identified only by its
                // alias and function attributes.
                if (attribute != null) {
                    to.attr(XmlTag._name, attribute.name)
                }
                to.attr(XmlTag.alias, queryColumn.alias)
                // A column may match several of these types, and each match adds its own
                // attribute.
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
            // Every imported source table must have a depict in the same diagram, or the assertion
            // throws.
            val depictFor = depict.diagram.getDepictFor(imported.sourceTable as TreeUnit)!!
            writeQueryTable(
                to, (depictFor), imported
            )
        }

        to.end(XmlTag.query_table)
    }
}
