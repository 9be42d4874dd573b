package unnamed

import com.alravia.dbschema.schema.Table

/** A link that starts at a table. */
open class Relation(val table: Table)
