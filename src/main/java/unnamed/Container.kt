package unnamed

/** Entities of a schema, as ViewFilter walks them. */
typealias Container = Iterable<TableEntity>
