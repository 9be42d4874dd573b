package unnamed

import com.alravia.dbschema.diagram.model.TreeUnit
import com.alravia.dbschema.dbms.Dbms
import com.alravia.dbschema.dbms.DbmsSetting
import com.alravia.dbschema.diagram.model.AbstractUnit
import com.alravia.dbschema.schema.Project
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
    /**
     * The query that fills a folder loaded from the database (ColumnFolder, IndexFolder): the DBMS setting
     * `explorer.<dbKey>` (dbms/settings.properties), with the schema's name as its parameter.
     */
    @JvmStatic
    fun buildQuery(unit: AbstractUnit, dbKey: String): SqlQuery {
        val schema = unit as? Schema
        val dbId = schema?.dbId ?: (unit as Project).dbId
        val sql = DbmsSetting(Dbms.get(dbId).dbId, "explorer.$dbKey").getTemplate()
        return SqlQuery(sql, if (sql.contains('?')) listOf(schema?.name) else emptyList())
    }

    /** A new key for a unit (DiagramGroup.key): one no other unit has. */
    @JvmStatic
    fun generateKey(): String = java.util.UUID.randomUUID().toString()
}

/** An SQL query and the values of its parameters. */
data class SqlQuery(val sql: String, val params: List<Any?>)
