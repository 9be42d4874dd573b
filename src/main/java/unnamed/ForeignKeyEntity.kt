package unnamed

import com.alravia.dbschema.schema.Column
import com.alravia.dbschema.schema.ForeignKey
import com.alravia.dbschema.schema.Project
import com.alravia.dbschema.schema.Schema
import com.alravia.dbschema.schema.Table

/** A foreign key as the schema importers name it. */
typealias ForeignKeyEntity = ForeignKey

/** A foreign key of one column pair, made on the referencing table (a further column pair of the key it already has by that name). */
fun ForeignKeyEntity(
    pkTable: Table, fkTable: Table, name: String, pkColumn: Column, fkColumn: Column,
    deleteAction: ForeignKeyAction, updateAction: ForeignKeyAction, options: String, position: Int
): ForeignKey = (fkTable.foreignKeys.getByName(name) ?: fkTable.createRelation(name, pkTable).also {
    it.deleteAction = deleteAction
    it.updateAction = updateAction
    it.options = options.ifEmpty { null }
}).also { it.addColumns(fkColumn, pkColumn) }

/** The schema the metadata names by catalog and schema: the project's schema of that catalog and name, else of that name. */
fun Project.getSchemaUsingMetaDataCatalogAndSchemaName(catalogName: String?, schemaName: String?): Schema? =
    getSchema(catalogName, schemaName ?: catalogName) ?: getSchema(schemaName ?: catalogName)

fun Schema.getOrCreateTable(name: String): Table = getTable(name) ?: createTable(name)
