/*
 * Reads column values through the base QueryResult, but for the column at position zero it first
 * wraps result column 1 in a stream and passes StreamAdapter's read of it to the adapter.
 */
package unnamed

import java.io.ByteArrayInputStream
import java.io.InputStream
import java.sql.ResultSet

class ResultSetValueReader internal constructor(private val adapter: BaseSchemaImporter) : QueryResult() {
    override fun getObject(dbLogin: String, resultSet: ResultSet, column: ColumnDef): Any? {
        if (column.position == 0) {
            var inputStream: InputStream? = null
            when (column.type) {
                DbColumnType.ASCII -> inputStream = resultSet.getAsciiStream(1)
                else -> {
                    resultSet.getString(1)?.takeIf { it.isNotBlank() }?.let {
                        inputStream = ByteArrayInputStream(it.toByteArray())
                    }
                }
            }
            // A null or blank string or a null ASCII stream skips the adapter, and the base read
            // still runs.
            inputStream?.let { adapter.accept(StreamAdapter(it).read()) }
        }
        return super.getObject("SqlServer", resultSet, column)
    }
}
