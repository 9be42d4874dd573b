package unnamed

import com.alravia.dbschema.schema.Column

/** The generated rows collected for the next batch insert, each a value by column. */
class RowBatch : ArrayList<Map<Column, Any?>>()
