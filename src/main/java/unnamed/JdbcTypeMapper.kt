/*
 * Maps a java.sql.Types code to a ColumnType2, grouping related JDBC codes under one column type.
 * Any code not listed maps to OTHER. For example, TINYINT and SMALLINT both map to INTEGER.
 * NUMERIC and DECIMAL map to DOUBLE rather than FLOAT. JAVA_OBJECT, DISTINCT and SQLXML map to
 * VARCHAR, and REF maps to UUID.
 */
package unnamed

import java.sql.Types

object JdbcTypeMapper {

    @JvmStatic
    fun fromJdbcType(jdbcType: Int): ColumnType2 = when (jdbcType) {
        Types.NCHAR, Types.CHAR -> ColumnType2.CHAR
        Types.NVARCHAR -> ColumnType2.NVARCHAR
        Types.BIT, Types.BOOLEAN -> ColumnType2.BOOLEAN
        Types.TINYINT, Types.INTEGER, Types.SMALLINT -> ColumnType2.INTEGER
        Types.BIGINT -> ColumnType2.LONG
        Types.LONGVARBINARY, Types.VARBINARY, Types.BINARY -> ColumnType2.BINARY
        Types.LONGVARCHAR, Types.VARCHAR, Types.JAVA_OBJECT, Types.DISTINCT, Types.SQLXML -> ColumnType2.VARCHAR
        Types.NULL -> ColumnType2.NVL
        Types.NUMERIC, Types.DECIMAL, Types.DOUBLE -> ColumnType2.DOUBLE
        Types.FLOAT, Types.REAL -> ColumnType2.FLOAT
        Types.DATE -> ColumnType2.DATE
        Types.TIME, Types.TIME_WITH_TIMEZONE -> ColumnType2.TIME
        Types.TIMESTAMP, Types.TIMESTAMP_WITH_TIMEZONE -> ColumnType2.TIMESTAMP
        Types.STRUCT, Types.ARRAY -> ColumnType2.ARRAY
        Types.BLOB -> ColumnType2.BINARY
        Types.CLOB, Types.NCLOB -> ColumnType2.CLOB
        Types.REF -> ColumnType2.UUID
        else -> ColumnType2.OTHER
    }
}
