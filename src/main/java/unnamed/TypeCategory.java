/*
 * Coarse value categories under which ColumnType2 groups its JDBC types.
 */
package unnamed;

public enum TypeCategory {
    STRING,
    BOOLEAN,
    NUMBER,
    DATE,
    BINARY,
    UUID,
    ARRAY,
    MAP;

}
