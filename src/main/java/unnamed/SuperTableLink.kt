package unnamed

import com.alravia.dbschema.schema.Table

/**
 * A super table reference read from a project file, kept by SuperTableLinker until all tables exist.
 */
data class SuperTableLink(
    val table: Table,
    val superSchemaName: String,
    val superTableName: String,
    val discriminator: String?,
    val relationComment: String?,
)
