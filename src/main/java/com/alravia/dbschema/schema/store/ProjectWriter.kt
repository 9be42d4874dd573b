package com.alravia.dbschema.schema.store

import com.alravia.dbschema.diagram.model.AbstractUnit
import com.alravia.dbschema.schema.Column
import com.alravia.dbschema.schema.Project
import com.alravia.dbschema.schema.Schema
import com.alravia.dbschema.schema.Sql
import com.alravia.dbschema.schema.Table
import com.alravia.dbschema.schema.View
import unnamed.ColumnSpec
import unnamed.ContentType2
import unnamed.ForeignKeyAction
import unnamed.TableEntity
import unnamed.XmlTag
import unnamed.XmlWriter
import java.io.File
import java.nio.file.Files
import java.nio.file.StandardCopyOption

/**
 * Writes a project file (.dbs) in the form ProjectLoader reads: columns, indexes and comments as
 * ModelSerializer writes them, and the other units as the loader expects them.
 */
object ProjectWriter {

    /**
     * Writes next to the file first and then replaces it, so a failed save leaves the old file whole.
     */
    @JvmStatic
    fun save(project: Project, file: File) {
        val temp = File(file.absoluteFile.parentFile, file.name + ".saving")
        XmlWriter(temp.bufferedWriter(Charsets.UTF_8)).use { write(project, it) }
        Files.move(temp.toPath(), file.toPath(), StandardCopyOption.REPLACE_EXISTING)
        project.file = file
    }

    @JvmStatic
    fun write(project: Project, to: XmlWriter) {
        to.write("<?xml version=\"1.0\" encoding=\"UTF-8\" ?>\n")
        to.start(XmlTag.project).attr(XmlTag._name, project.name).attr(XmlTag.database, project.dbId)
        writeComment(project, to)
        for (schema in project.schemas) writeSchema(schema, to)
        to.end(XmlTag.project)
    }

    private fun writeSchema(schema: Schema, to: XmlWriter) {
        to.start(XmlTag.schema).attr(XmlTag._name, schema.name).attr(XmlTag.catalog, schema.catalogName)
        writeComment(schema, to)
        for (table in schema.tables) {
            to.start(XmlTag.table).attr(XmlTag._name, table.name).attr(XmlTag.options, table.options)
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
        for (view in schema.views + schema.materializedViews) {
            val tag = if (view is com.alravia.dbschema.schema.MaterializedView) XmlTag.materialized_view else XmlTag.view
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
                is com.alravia.dbschema.schema.Trigger -> XmlTag.trigger
                is com.alravia.dbschema.schema.Function -> XmlTag.function
                else -> XmlTag.procedure
            }
            writeUnit(tag, sql, to) {
                if (sql is com.alravia.dbschema.schema.Trigger) to.attr(XmlTag.table, sql.owningTable.name)
                to.element(XmlTag.script, (sql as Sql).text)
            }
        }
        to.end(XmlTag.schema)
    }

    private fun writeUnit(tag: XmlTag, unit: AbstractUnit, to: XmlWriter, body: () -> Unit) {
        to.start(tag).attr(XmlTag._name, unit.name)
        if (unit.isVirtual) to.flag(XmlTag.virtual)
        body()
        writeComment(unit, to)
        to.end(tag)
    }

    private fun writeEntity(entity: TableEntity, to: XmlWriter) {
        if (entity.isVirtual) to.flag(XmlTag.virtual)
        writeComment(entity, to)
        writeColumns(to, entity.attributes)
        writeIndexes(to, entity)
        writeForeignKeys(to, entity)
    }

    // As ModelSerializer.writeColumns
    private fun writeColumns(to: XmlWriter, columns: List<Column>) {
        for (column in columns) {
            to.start(XmlTag.column)
                .attr(XmlTag._name, column.name)
                .attr(XmlTag.prior, column.priorName)
                .attr(XmlTag.type, column.dataType)
            if (column.hasLength()) to.attr(XmlTag.length, column.length)
            if (column.hasDecimal()) to.attr(XmlTag.decimal, column.decimal)
            to.attr(XmlTag.definition, column.definition)
            if (column.spec !== ColumnSpec.normal) to.attr(XmlTag.spec, column.spec)
            if (column.isMandatory) to.flag(XmlTag.mandatory)
            if (column.isUnsigned) to.flag(XmlTag.unsigned)
            if (column.contentType !== ContentType2.UNKNOWN) to.attr(XmlTag.content_type, column.contentType)
            if (column.isVirtual) to.flag(XmlTag.virtual)
            to.element(XmlTag.defo, column.defaultValue).element(XmlTag.enumeration, column.enumeration)
                .element(XmlTag.identity, column.identity).element(XmlTag.column_options, column.options)
                .element(XmlTag.type_options, column.typeOptions)
            writeComment(column, to)
            writeColumns(to, column.subColumns)
            to.end(XmlTag.column)
        }
    }

    // As ModelSerializer.writeIndexes
    private fun writeIndexes(to: XmlWriter, table: TableEntity) {
        for (index in table.indexes) {
            to.start(XmlTag.index)
                .attr(XmlTag._name, index)
                .attr(XmlTag.unique, index.type)
                .attr(XmlTag.spec, index.specificationOptions)
                .attr(XmlTag.options, index.options)
            if (index.isVirtual) to.flag(XmlTag.virtual)
            writeComment(index, to)
            for (column in index.columns) {
                to.start(XmlTag.column)
                    .attr(XmlTag._name, column.nameWithPath)
                    .attr(XmlTag.options, index.getColumnOptions(column))
                    .end(XmlTag.column)
            }
            to.end(XmlTag.index)
        }
    }

    // Read back by ForeignKeyLoader.loadForeignKey
    private fun writeForeignKeys(to: XmlWriter, entity: TableEntity) {
        val superTable = (entity as? Table)?.superTable
        for (fk in entity.relations) {
            if (superTable != null && fk.targetEntity === superTable && fk.virtualType == unnamed.ForeignKeyOrigin.SuperTable) {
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
            for (i in 0 until fk.columnCount) {
                to.start(XmlTag.fk_column)
                    .attr(XmlTag._name, fk.sourceAttributes[i].nameWithPath)
                    .attr(XmlTag.pk, fk.targetAttributes[i].nameWithPath)
                    .end(XmlTag.fk_column)
            }
            to.end(XmlTag.fk)
        }
    }

    // As ModelSerializer.writeComment
    private fun writeComment(unit: AbstractUnit, to: XmlWriter) {
        to.element(XmlTag.comment, unit.comment)
        for ((tag, value) in unit.commentTags) {
            to.start(XmlTag.comment_tag).attr(XmlTag._name, tag).attr(XmlTag.value, value).end(XmlTag.comment_tag)
        }
    }
}
