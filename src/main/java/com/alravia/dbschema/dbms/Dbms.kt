package com.alravia.dbschema.dbms

import com.alravia.dbschema.config.system.Configuration
import com.alravia.dbschema.schema.Connector
import javafx.beans.property.SimpleIntegerProperty

/**
 * The definition of one database kind (dbId) as the model needs it: identifier case and name limits.
 */
open class Dbms(val dbId: String, private val upperCaseNames: Boolean, maxForeignKeyNameLength: Int) {

    private val maxForeignKeyNameLength = SimpleIntegerProperty(maxForeignKeyNameLength)

    fun getMaxForeignKeyNameLength(): SimpleIntegerProperty = maxForeignKeyNameLength

    /**
     * The name in the case the database folds unquoted identifiers to.
     */
    fun toDefaultCases(name: String): String = if (upperCaseNames) name.uppercase() else name.lowercase()

    override fun toString(): String = dbId

    // the DDL of the sync
    fun getAlterTable() = AlterTable(this)
    fun getAlterForeignKey() = AlterForeignKey(this)
    fun getAlterView() = AlterView(this)
    fun getAlterPlSql() = AlterPlSql(this)
    val alterUserDataType get() = AlterUserDataType(this)
    val alterMaterializedView get() = AlterMaterializedView(this)

    // connection defaults, kept in the preference store
    val defaultDatabase = Configuration.Value("dbms.$dbId.defaultDatabase", if (dbId.equals("PostgreSQL", true)) "postgres" else null)
    val defaultUrlParam = Configuration.Value("dbms.$dbId.defaultUrlParam")
    val defaultUrlParam2 = Configuration.Value("dbms.$dbId.defaultUrlParam2")
    val defaultUrlParam3 = Configuration.Value("dbms.$dbId.defaultUrlParam3")
    val defaultUrlParam4 = Configuration.Value("dbms.$dbId.defaultUrlParam4")
    val defaultUrlParam5 = Configuration.Value("dbms.$dbId.defaultUrlParam5")
    /** The server's driver version the update manager does not offer again. */
    val driverVersionToIgnore = Configuration.Value("dbms.$dbId.driverVersionToIgnore")
    /** Where the connection dialog gets the values of a parameter (db, param..param5): the server, a fixed list or typing. */
    fun getParamSource(param: unnamed.ParamScope): unnamed.ListSourceType =
        Configuration.Typed("dbms.$dbId.paramSource.${param.name}", unnamed.ListSourceType.DYNAMIC_LIST) { unnamed.ListSourceType.valueOf(it) }.value
    /** The databases of the server the connection dialog lists; without it, the driver's catalogs. */
    val listDatabasesQuery = Configuration.Value("dbms.$dbId.listDatabasesQuery",
        if (dbId.equals("PostgreSQL", true) || dbId.equals("Supabase", true)) "SELECT datname FROM pg_database WHERE datallowconn ORDER BY datname" else null)
    /** The databases the server keeps for itself, listed grey in the connection dialog with the alias beside them. */
    val systemDatabases = Configuration.Value("dbms.$dbId.systemDatabases",
        if (listDatabasesQuery.isSet()) "postgres,template0,template1" else "information_schema,mysql,performance_schema,sys")
    val systemDatabasesAlias = Configuration.Value("dbms.$dbId.systemDatabasesAlias", "system")
    val loadConstraintRemoveBrackets = Configuration.Value("dbms.$dbId.loadConstraintRemoveBrackets", "true")

    /** The message of an exception and of its causes, each once. */
    fun getMessageFromException(e: Throwable, connector: Connector?): String =
        generateSequence(e) { it.cause }.mapNotNull { it.message ?: it.toString() }.distinct().joinToString("\n")

    /** Text put between single quotes: each quote doubled. */
    fun escapeString(text: String): String = text.replace("'", "''")

    /** A statement as it is sent to the database: without surrounding blanks. */
    fun formatQueryForExecution(sql: String): String = sql.trim()

    /** SELECT of all rows of a table: its columns named one by one when generateAll, else `*`. */
    fun getSelectQuery(table: unnamed.TableEntity, generateAll: Boolean): String {
        val q = if (dbId.equals("MySql", true) || dbId.equals("MariaDb", true)) "`" else "\""
        fun quoted(name: String) = q + name.replace(q, q + q) + q
        val columns = if (generateAll) table.attributes.joinToString(", ") { quoted(it.name) } else "*"
        return "SELECT $columns FROM " + quoted(table.schema.name) + "." + quoted(table.name)
    }

    companion object {
        private val definitions = listOf(
            Dbms("PostgreSQL", false, 63),
            Dbms("MySql", false, 64),
            Dbms("MariaDb", false, 64),
            Dbms("LogicalDesign", false, 128),
            unnamed.TiDbDbms(), unnamed.SupabaseDbms(), unnamed.StarburstDbms(), unnamed.TarantoolDbms(), unnamed.TiberoDbms(),
        ).associateByTo(LinkedHashMap()) { it.dbId.lowercase() }

        /**
         * The definition for a dbId, in any case. A dbId without a definition of its own gets the
         * defaults of an SQL database under its own name.
         */
        @JvmStatic
        fun get(dbId: String): Dbms = synchronized(definitions) {
            definitions.getOrPut(dbId.lowercase()) { Dbms(dbId, false, 128) }
        }

        @JvmStatic
        fun forName(dbId: String): Dbms = get(dbId)

        @JvmStatic
        fun getInstance(dbId: String): Dbms = get(dbId)

        @JvmStatic
        fun of(dbId: String): Dbms = get(dbId)

        @JvmStatic
        fun forDbId(dbId: String): Dbms = get(dbId)

        @JvmStatic
        fun forId(dbId: String): Dbms = get(dbId)

        @JvmStatic
        fun getDbms(dbId: String): Dbms = get(dbId)

        @JvmStatic
        fun allNames(): List<String> = synchronized(definitions) { definitions.values.map { it.dbId } }

        @JvmStatic
        fun ids(): List<String> = allNames()
    }
}

typealias DbmsDef = Dbms
