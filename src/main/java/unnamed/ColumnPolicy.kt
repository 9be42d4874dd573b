package unnamed

import com.alravia.dbschema.diagram.model.TreeUnit
import com.alravia.dbschema.schema.Schema
import com.alravia.dbschema.schema.Table

/**
 * What the database kind of a table allows for its columns.
 */
object ColumnPolicy {
    /** The schema the unit sits in, found up its parents; null for units outside any schema. */
    @JvmStatic
    fun schemaOf(unit: TreeUnit?): Schema? = generateSequence(unit) { it.parent }.filterIsInstance<Schema>().firstOrNull()

    @JvmStatic
    fun ownerSchema(unit: TreeUnit): Schema = checkNotNull(schemaOf(unit)) { "${unit.name} is not in a schema" }

    /** A foreign key of an SQL table needs each of its columns on the table. */
    @JvmStatic
    fun acceptsMissingColumns(table: Table): Boolean = false

    /** A unit the database kind keeps as the database has it, so a virtual mark on it does not hold. SQL databases lock none. */
    @JvmStatic
    fun isLocked(unit: com.alravia.dbschema.diagram.model.AbstractUnit): Boolean = false
    /** The schema a table or view belongs to. */
    @JvmStatic
    fun schemaOf(entity: TableEntity2): com.alravia.dbschema.schema.Schema? = (entity as? TableEntity)?.schema
}
