/*
 * Registers the data types of one database kind into a DbmsTypes. Native type names are mapped to
 * generic ColumnType2 values from a list chosen by the kind's dbId, with a generic list for any
 * other kind. Extra alias names are then pointed at those native names. The constructor does all
 * the work, and the instance keeps no state.
 */
package unnamed

import com.alravia.dbschema.dbms.Dbms
import com.alravia.dbschema.dbms.DbmsTypes
import unnamed.ColumnType2.*

/**
 * Fills the data types of a database kind. The first type listed for a generic type is the preferred one.
 */
class DbmsTypesInitializer(types: DbmsTypes) {

    init {
        // The kind is resolved through Dbms.get, so the branches compare canonical dbIds; any
        // other kind gets the generic list.
        val list = when (Dbms.get(types.dbId).dbId) {
            "PostgreSQL" -> listOf(
                "integer" to INTEGER, "bigint" to LONG, "smallint" to SHORT, "serial" to INTEGER, "bigserial" to LONG,
                "numeric" to NUMERIC, "decimal" to NUMERIC, "double precision" to DOUBLE, "real" to FLOAT,
                "varchar" to VARCHAR, "char" to CHAR, "text" to CLOB, "boolean" to BOOLEAN, "date" to DATE,
                "time" to TIME, "timestamp" to TIMESTAMP, "timestamptz" to TIMESTAMP, "interval" to INTERVAL,
                "bytea" to BINARY, "uuid" to UUID, "json" to JSON, "jsonb" to JSON, "xml" to XML,
            )
            "MySql", "MariaDb" -> listOf(
                "int" to INTEGER, "bigint" to LONG, "smallint" to SHORT, "tinyint" to SHORT, "mediumint" to INTEGER,
                "decimal" to NUMERIC, "double" to DOUBLE, "float" to FLOAT, "varchar" to VARCHAR, "char" to CHAR,
                "text" to CLOB, "longtext" to CLOB, "bool" to BOOLEAN, "date" to DATE, "time" to TIME,
                "datetime" to TIMESTAMP, "timestamp" to TIMESTAMP, "blob" to BINARY, "longblob" to LONG_BINARY,
                "json" to JSON, "enum" to ENUM,
            )
            else -> listOf(
                "integer" to INTEGER, "bigint" to LONG, "smallint" to SHORT, "numeric" to NUMERIC, "double" to DOUBLE,
                "float" to FLOAT, "varchar" to VARCHAR, "char" to CHAR, "clob" to CLOB, "boolean" to BOOLEAN,
                "date" to DATE, "time" to TIME, "timestamp" to TIMESTAMP, "blob" to BINARY,
            )
        }
        // seen.add returns true only for the first name of each generic type, so only that name is
        // marked preferred. For PostgreSQL, integer is preferred for INTEGER, and serial, listed
        // later, is not.
        val seen = HashSet<ColumnType2>()
        for ((name, type) in list) {
            types.add(name, type, seen.add(type))
        }
        // other names of the types above: the ones the JDBC metadata gives, and the generic ones
        val aliases = when (Dbms.get(types.dbId).dbId) {
            "PostgreSQL" -> mapOf("int4" to "integer", "int8" to "bigint", "int2" to "smallint", "float8" to "double precision",
                "float4" to "real", "bool" to "boolean", "bpchar" to "char")
            "MySql", "MariaDb" -> mapOf("integer" to "int", "numeric" to "decimal", "boolean" to "bool")
            else -> mapOf()
        }
        // Aliases are registered after every name is added, so each one points to a name already
        // present, such as int4 to integer.
        aliases.forEach { (alias, name) -> types.alias(alias, name) }
    }
}
