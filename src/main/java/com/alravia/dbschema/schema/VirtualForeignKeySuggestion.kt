package com.alravia.dbschema.schema

import javafx.beans.property.SimpleBooleanProperty

/**
 * A foreign key the database lacks, seen in a join of an executed statement: the referencing table
 * and column, the referenced ones (schemas null where the statement names none), and how sure it is.
 */
class VirtualForeignKeySuggestion(
    val schemaName: String?, val tableName: String, val columnName: String,
    val targetSchemaName: String?, val targetTableName: String, val targetColumnName: String,
    val status: Status
) {
    enum class Status(private val priority: Int) {
        /** The referenced column is the primary key of its table. */
        PRIMARY_KEY(2),
        /** Neither column is a primary key: the join's left side is taken as the referencing one. */
        COLUMNS(1);

        fun priority(): Int = priority
    }

    /** Chosen to be added to the project. */
    val selected = SimpleBooleanProperty(status == Status.PRIMARY_KEY)

    private fun table(project: Project, schema: String?, name: String): Table? =
        (schema?.let { listOfNotNull(project.getSchema(it)) } ?: project.schemas).firstNotNullOfOrNull { it.getTable(name) }

    /**
     * Adds the virtual foreign key to the project; null where a table or column is not in the project,
     * or a foreign key already joins these columns.
     */
    fun addTo(project: Project): ForeignKey? {
        val source = table(project, schemaName, tableName) ?: return null
        val target = table(project, targetSchemaName, targetTableName) ?: return null
        val column = source.columns.getByName(columnName) ?: return null
        val targetColumn = target.columns.getByName(targetColumnName) ?: return null
        if (source.foreignKeys.any { it.targetEntity === target && it.sourceAttributes == listOf(column) }) return null
        return source.createRelation("vfk_${source.name}_${target.name}", target).also {
            it.addColumns(column, targetColumn)
            it.isVirtual = true
        }
    }

    override fun toString(): String = "$tableName.$columnName \u2192 $targetTableName.$targetColumnName" +
            if (status == Status.COLUMNS) " (no primary key)" else ""
}
