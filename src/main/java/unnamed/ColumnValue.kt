package unnamed

import java.sql.PreparedStatement

/** A value bound to a statement parameter, with the column type it is bound as. */
data class ColumnValue(val value: Any?, val type: ColumnType2)

/** Sets the parameters of the statement to the values, in their order. */
fun PreparedStatement.bind(values: List<ColumnValue>) {
    values.forEachIndexed { i, v ->
        if (v.value == null) setNull(i + 1, v.type.jdbcType) else setObject(i + 1, v.value)
    }
}

/** The statement's time limit in seconds (0: none). */
var PreparedStatement.timeout: Int
    get() = queryTimeout
    set(value) {
        queryTimeout = value
    }
