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

    /** MySQL and MariaDB: backquoted names, databases as schemas. */
    val isMySql: Boolean get() = dbId.equals("MySql", true) || dbId.equals("MariaDb", true)

    // the DDL of the sync
    fun getAlterTable() = AlterTable(this)
    fun getAlterForeignKey() = AlterForeignKey(this)
    fun getAlterView() = AlterView(this)
    fun getAlterPlSql() = AlterPlSql(this)
    /** The SQL the units stand for (a drag from the project tree, a query builder's query). */
    fun getScriptGenerator(units: List<com.alravia.dbschema.diagram.model.TreeUnit>) = unnamed.ScriptGenerator(this, units)
    val alterUserDataType get() = AlterUserDataType(this)
    val alterMaterializedView get() = AlterMaterializedView(this)

    // connection defaults, kept in the preference store
    val defaultDatabase = Configuration.Value("dbms.$dbId.defaultDatabase", if (dbId.equals("PostgreSQL", true)) "postgres" else null)
    val defaultUrlParam = Configuration.Value("dbms.$dbId.defaultUrlParam")
    val defaultUrlParam2 = Configuration.Value("dbms.$dbId.defaultUrlParam2")
    val defaultUrlParam3 = Configuration.Value("dbms.$dbId.defaultUrlParam3")
    val defaultUrlParam4 = Configuration.Value("dbms.$dbId.defaultUrlParam4")
    val defaultUrlParam5 = Configuration.Value("dbms.$dbId.defaultUrlParam5")
    /** Statement starts that completion offers, separated by `|`. */
    val defaultStatements = Configuration.Value("dbms.$dbId.defaultStatements", "select * from |insert into |update |delete from ")
    fun getDefaultStatementsAsList(): List<String> = defaultStatements.effectiveValue.orEmpty().split('|').filter { it.isNotBlank() }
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
    /** The rows the data browser reads at once; the next page is read on scrolling to the end. */
    val sqlRecordsPerPage: Int get() = Configuration.Value("dbms.$dbId.sqlRecordsPerPage", "500").getIntValue()

    // patterns of the names of new units: Groovy templates of ${table}, ${column} and ${pk} (the referenced table)
    val defaultPrimaryKeyName = Configuration.Value("dbms.$dbId.defaultPrimaryKeyName", namePattern(0))
    val defaultUniqueKeyName = Configuration.Value("dbms.$dbId.defaultUniqueKeyName", namePattern(1))
    val defaultIndexName = Configuration.Value("dbms.$dbId.defaultIndexName", namePattern(2))
    val defaultPartitionName = Configuration.Value("dbms.$dbId.defaultPartitionName")
    val defaultSortName = Configuration.Value("dbms.$dbId.defaultSortName")
    val defaultClusterName = Configuration.Value("dbms.$dbId.defaultClusterName")
    val defaultIndex1Name = Configuration.Value("dbms.$dbId.defaultIndex1Name")
    val defaultIndex2Name = Configuration.Value("dbms.$dbId.defaultIndex2Name")
    val defaultForeignKeyName = Configuration.Value("dbms.$dbId.defaultForeignKeyName", namePattern(3))
    val defaultConstraintName = Configuration.Value("dbms.$dbId.defaultConstraintName", namePattern(4))
    val defaultSequenceName = Configuration.Value("dbms.$dbId.defaultSequenceName")
    val defaultTableName = Configuration.Value("dbms.$dbId.defaultTableName")
    val maxColumnNameLength = Configuration.Typed("dbms.$dbId.maxColumnNameLength", maxForeignKeyNameLength) { it.toInt() }
    /** The words that need quotes as names, comma separated. */
    val reserved = Configuration.Value("dbms.$dbId.reserved", SQL_RESERVED)
    val prefixTableWithSchema = Configuration.Value("dbms.$dbId.prefixTableWithSchema", "false")

    /** The pattern the database itself names a primary key, unique key, index, foreign key, check constraint with. */
    private fun namePattern(kind: Int): String = when (dbId.lowercase()) {
        "postgresql" -> listOf("\${table}_pkey", "\${table}_\${column}_key", "\${table}_\${column}_idx", "\${table}_\${column}_fkey", "\${table}_\${column}_check")
        "mysql", "mariadb" -> listOf("PRIMARY", "\${column}", "\${column}", "\${table}_ibfk_1", "\${table}_chk_1")
        else -> listOf("pk_\${table}", "unq_\${table}_\${column}", "idx_\${table}_\${column}", "fk_\${table}_\${pk}", "ck_\${table}_\${column}")
    }[kind]

    /** The name as it is written in a statement: in quotes when it is not a plain name in the default case, or is reserved. */
    fun quote(name: String): String {
        val q = if (isMySql) "`" else "\""
        val plain = name.matches(Regex("[A-Za-z_][A-Za-z0-9_]*")) && toDefaultCases(name) == name &&
            name.lowercase() !in unnamed.ReservedWords.getReservedWords(dbId)
        return if (plain) name else q + name.replace(q, q + q) + q
    }

    /** Data search: whether the DBMS offers it, and the SQL templates of a match (see DbmsSetting). */
    val searchSupported = DbmsSetting(dbId, "searchSupported")
    val searchContains = DbmsSetting(dbId, "searchContains")
    val searchContainsIgnoreCase = DbmsSetting(dbId, "searchContainsIgnoreCase")
    val searchRegex = DbmsSetting(dbId, "searchRegex")
    val searchRegexIgnoreCase = DbmsSetting(dbId, "searchRegexIgnoreCase")
    val searchWholeWord = DbmsSetting(dbId, "searchWholeWord")
    val searchWholeWordIgnoreCase = DbmsSetting(dbId, "searchWholeWordIgnoreCase")
    val searchLobSubstring = DbmsSetting(dbId, "searchLobSubstring")
    val searchCastToText = DbmsSetting(dbId, "searchCastToText")
    /** The hint put after SELECT in the data search's statements, when set. */
    val selectHint = DbmsSetting(dbId, "selectHint")
    /** Whether the data search's statements end with LIMIT. */
    val useLimit = DbmsSetting(dbId, "useLimit")
    /** The time limit of a data search statement, in seconds. */
    val loadTimeout = Configuration.Typed("dbms.$dbId.loadTimeout", 60) { it.toInt() }
    /** Whether a refresh of selected units lists the project's schemas too. */
    val useDefaultSchema = Configuration.Typed("dbms.$dbId.useDefaultSchema", false) { it.toBoolean() }

    /** The message of an exception and of its causes, each once. */
    fun getMessageFromException(e: Throwable, connector: Connector?): String =
        generateSequence(e) { it.cause }.mapNotNull { it.message ?: it.toString() }.distinct().joinToString("\n")

    /** Text put between single quotes: each quote doubled. */
    fun escapeString(text: String): String = text.replace("'", "''")

    /** A nested query column: its outermost column, then the path of names ("t.a -> 'b' -> 'c'"). */
    fun getSubColumnRef(column: unnamed.SubColumnUnit): String =
        unnamed.ReferenceListJoiner.joinRefs((column.collectAncestorsWhile { true } + column).filterIsInstance<unnamed.SubColumnUnit>())

    /** A statement as it is sent to the database: without surrounding blanks. */
    fun formatQueryForExecution(sql: String): String = sql.trim()

    /** SELECT of all rows of a table: its columns named one by one when generateAll, else `*`. */
    fun getSelectQuery(table: unnamed.TableEntity, generateAll: Boolean): String {
        val q = if (isMySql) "`" else "\""
        fun quoted(name: String) = q + name.replace(q, q + q) + q
        val columns = if (generateAll) table.attributes.joinToString(", ") { quoted(it.name) } else "*"
        return "SELECT $columns FROM " + quoted(table.schema.name) + "." + quoted(table.name)
    }

    /** The plan the database makes for a statement, read with EXPLAIN in the session; the statement is not run. */
    fun explainPlan(session: unnamed.QueryExecutor, sql: String?): unnamed.ExplainPlan {
        val statement = formatQueryForExecution(sql ?: "").trimEnd(';')
        session.connection.createStatement().use { st ->
            if (dbId.equals("PostgreSQL", true)) {
                st.executeQuery("EXPLAIN (FORMAT JSON) $statement").use { rs ->
                    rs.next()
                    return unnamed.ExplainPlan.fromJson(statement, rs.getString(1))
                }
            }
            st.executeQuery("EXPLAIN $statement").use { rs -> return unnamed.ExplainPlan.fromRows(statement, rs) }
        }
    }

    companion object {
        private const val SQL_RESERVED = "all,alter,and,as,asc,between,by,case,check,column,constraint,create,default,delete,desc,distinct," +
            "drop,else,end,exists,foreign,from,grant,group,having,in,index,insert,into,is,join,key,like,limit,not,null,offset,on,or," +
            "order,primary,references,select,table,then,union,unique,update,user,values,when,where"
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

        /** The definition of the database a connection is on. */
        @JvmStatic
        fun forConnection(connector: Connector): Dbms = get(connector.dbId)

        @JvmStatic
        fun forConnection(dbms: Dbms): Dbms = dbms

        @JvmStatic
        fun forUnit(unit: com.alravia.dbschema.schema.DbUnit): Dbms = get(unit.dbId)

        @JvmStatic
        fun allNames(): List<String> = synchronized(definitions) { definitions.values.map { it.dbId } }

        @JvmStatic
        fun ids(): List<String> = allNames()
    }
}

typealias DbmsDef = Dbms
