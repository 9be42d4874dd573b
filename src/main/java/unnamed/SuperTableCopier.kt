/*
 * Copies a table's structure into a schema and links super tables for logical designs. copyTable
 * builds the table with its comment, options, virtual flag, cloned columns, indexes and constraint
 * texts. copySuperTable points the target at the same-named super table in the project's similar
 * schema. The protected constructor leaves creation to subclasses.
 */
package unnamed

import com.alravia.dbschema.schema.Schema
import com.alravia.dbschema.schema.Table

open class SuperTableCopier protected constructor() {
    /**
     * A copy of the table in the schema: columns, indexes, check constraints and comment. Foreign keys
     * are copied after all tables exist.
     */
    fun copyTable(schema: Schema, source: Table): Table {
        val table = schema.createTable(source.name)
        table.comment = source.comment
        table.options = source.options
        table.isVirtual = source.isVirtual
        source.columns.forEach { table.createColumn(it.name, it.dataType).cloneFrom(it) }
        for (sourceIndex in source.indexes) {
            val index = table.createIndex(sourceIndex.name)
            index.type = sourceIndex.type
            // Index columns are rebound by name to the copy's columns, and a name that is not
            // found is silently dropped.
            sourceIndex.columns.forEach { column -> table.columns.getByName(column.name)?.let { index.addColumn(it) } }
        }
        source.constraints.forEach { table.createConstraint(it.name).text = it.text }
        return table
    }

    fun copySuperTable(target: Table, source: Table) {
        // Only targets whose dbId is "LogicalDesign" get a super table, and all others are left
        // unchanged.
        if (target.dbId == "LogicalDesign") {
            val superTable = source.superTable
            if (superTable == null) {
                return
            }
            // A missing super table or a missing similar schema returns early and leaves the
            // target untouched.
            val similarSchema: Schema? = target.schema.project.getSimilarSchema(superTable.schema)
            if (similarSchema == null) {
                return
            }
            // If the similar schema has no table of that name, the super table becomes null while
            // the discriminator is still copied.
            target.superTable = similarSchema.tables.getByName(superTable.name) as Table?
            target.setSuperTableDiscriminator(source.superTableDiscriminator)
        }
    }
}
