package unnamed

/** The generic column types, as the query builder names them. */
typealias ColumnType = ColumnType2
