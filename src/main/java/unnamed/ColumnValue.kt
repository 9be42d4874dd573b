package unnamed

import java.sql.PreparedStatement

/** A value bound to a statement parameter, with the column type it is bound as. */
data class ColumnValue(val value: Any?, val type: ColumnType2) {
    /** A value of a column of that data type (of a type without a generic one: OTHER). */
    constructor(value: Any?, type: com.alravia.dbschema.schema.DataType) : this(value, type.valueType ?: ColumnType2.OTHER)
}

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
