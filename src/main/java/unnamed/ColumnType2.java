/*
 * Lists the column types the program knows, pairing each with a coarse TypeCategory and a
 * java.sql.Types code for JDBC. The JDBC code does not identify a constant on its own: CLOB, JSON
 * and VARCHAR all carry Types.VARCHAR, ARRAY and ENUM both carry Types.ARRAY, and TIMESTAMP and
 * INTERVAL share Types.TIMESTAMP. Code that needs the exact type must keep the enum constant, not
 * just its int.
 */
package unnamed;

import java.sql.Types;

import kotlin.enums.EnumEntries;
import kotlin.enums.EnumEntriesKt;

public enum ColumnType2 {
    BOOLEAN(TypeCategory.BOOLEAN, Types.BOOLEAN),
    DATE(TypeCategory.DATE, Types.DATE),
    BINARY(TypeCategory.BINARY, Types.BINARY),
    LONG_BINARY(TypeCategory.BINARY, Types.LONGVARBINARY),
    XML(TypeCategory.BINARY, Types.SQLXML),
    /**
     * CLOB falls under STRING, not BINARY, so category checks treat it like VARCHAR.
     */
    CLOB(TypeCategory.STRING, Types.VARCHAR),
    UUID(TypeCategory.UUID, Types.REF),

    /**
     * JSON, OBJECT and STRUCT all fall under MAP even though their JDBC codes differ.
     */
    JSON(TypeCategory.MAP, Types.VARCHAR),
    ARRAY(TypeCategory.ARRAY, Types.ARRAY),
    OBJECT(TypeCategory.MAP, Types.JAVA_OBJECT),
    STRUCT(TypeCategory.MAP, Types.STRUCT),
    ENUM(TypeCategory.ARRAY, Types.ARRAY),

    SHORT(TypeCategory.NUMBER, Types.NUMERIC),
    INTEGER(TypeCategory.NUMBER, Types.INTEGER),
    LONG(TypeCategory.NUMBER, Types.BIGINT),
    DOUBLE(TypeCategory.NUMBER, Types.DECIMAL),
    FLOAT(TypeCategory.NUMBER, Types.FLOAT),
    NUMERIC(TypeCategory.NUMBER, Types.NUMERIC),

    VARCHAR(TypeCategory.STRING, Types.VARCHAR),
    NVARCHAR(TypeCategory.STRING, Types.NVARCHAR),
    CHAR(TypeCategory.STRING, Types.CHAR),

    TIME(TypeCategory.DATE, Types.TIME),
    TIMESTAMP(TypeCategory.DATE, Types.TIMESTAMP),

    INTERVAL(TypeCategory.DATE, Types.TIMESTAMP),
    NVL(TypeCategory.STRING, Types.NULL),

    OTHER(TypeCategory.STRING, Types.OTHER)
    ;

    public static final JdbcTypeMapper companion = JdbcTypeMapper.INSTANCE;

    private final TypeCategory category;

    private final int jdbcType;

    /**
     * Built once from values() when the class loads, so getEntries returns this same list each
     * time instead of copying the array on every call.
     */
    private static final EnumEntries<ColumnType2> $ENTRIES = EnumEntriesKt.enumEntries(values());

    ColumnType2(TypeCategory category, int jdbcType) {
        this.category = category;
        this.jdbcType = jdbcType;
    }

    public final TypeCategory getCategory() {
        return this.category;
    }

    public final int getJdbcType() {
        return this.jdbcType;
    }

    public static EnumEntries<ColumnType2> getEntries() {
        return $ENTRIES;
    }

}
