package unnamed

/** The kind of a table as TableTypeFactory reads it from a JDBC table type. */
enum class TableKind {
    PERMANENT,
    GLOBAL_TEMPORARY
}
