package unnamed

/** The rows of one table that a data search matched, or the error that stopped it, and the SQL it ran. */
data class PreviewResult(
    val schemaName: String,
    val tableName: String,
    val qualifiedTableName: String,
    val matchCount: Int,
    val result: QueryResult,
    val truncated: Boolean,
    val errorMessage: String? = null,
    val previewSql: String? = null
)
