package unnamed

import java.sql.Types

/** Column type codes as ColumnDef.type holds them (java.sql.Types); ASCII is a long text read as a stream. */
object DbColumnType {
    const val ASCII = Types.LONGVARCHAR
}
