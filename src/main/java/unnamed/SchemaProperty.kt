package unnamed

/**
 * The names a statement or name pattern refers to with `${name}`: the table, its column and the
 * referenced (primary key) table.
 */
enum class SchemaProperty { table, column, pk }
