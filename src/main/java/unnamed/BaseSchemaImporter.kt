/*
 * Reads a database's structure through JDBC metadata into the monitor's project. importSchemas
 * picks the schemas (or catalogs) and hands each to importSchema, which runs the steps in a fixed
 * order. Tables and views are created first because every later step finds its entity by name, and
 * columns come before indexes and foreign keys, which look their columns up by name. Each step
 * reuses an entity that already has the name instead of adding a second one. JSON columns are
 * sampled through ResultSetValueReader, which calls accept back; the jsonInferrer field routes
 * those values to the column being read.
 */
package unnamed

import com.alravia.dbschema.dbms.Dbms
import com.alravia.dbschema.dbms.DbmsTypes
import com.alravia.dbschema.schema.ForeignKey
import com.alravia.dbschema.schema.Schema
import com.alravia.dbschema.schema.Table
import com.alravia.dbschema.schema.View
import java.sql.DatabaseMetaData
import java.sql.ResultSet

/**
 * Reverse engineering through the JDBC metadata: fills the monitor's project with the schemas of the database
 * and their tables, views, columns, primary keys, indexes and foreign keys.
 */
open class BaseSchemaImporter(val dbId: String) {

    /**
     * Imports the given schemas (by name), or every schema that is not a system one.
     */
    open fun importSchemas(monitor: ProgressMonitor, schemaNames: Collection<String>? = null) {
        // A driver that cannot put schemas in table definitions has its catalogs stand in for
        // schemas, and the names then come from getCatalogs instead of getSchemas.
        val md = monitor.executor.metaData
        val usesCatalogs = !md.supportsSchemasInTableDefinitions()
        // All names are read, and their result set closed, before any schema's own metadata
        // queries run.
        val names = mutableListOf<String>()
        (if (usesCatalogs) md.catalogs else md.schemas).use { rs ->
            while (rs.next()) names += rs.getString(1)
        }
        for (name in names) {
            // With a list, exactly the listed names are imported, system ones included; without
            // one, every name but the system schemas. For example, schemaNames = [sys] imports
            // sys, while null skips it.
            if (schemaNames?.contains(name) ?: !isSystemSchema(name)) {
                val schema = monitor.project.getSchema(name) ?: monitor.project.createSchema(name)
                // importFks reads PKTABLE_CAT for a key's target only when catalogName is set.
                if (usesCatalogs) schema.catalogName = name
                importSchema(monitor, schema)
            }
        }
        // Reached after every name, also when the monitor was cancelled, because cancellation only
        // cuts each schema's steps short.
        monitor.onFinished()
    }

    /**
     * The fixed names match ignoring case, the two prefixes only as written: Information_Schema
     * and pg_temp_3 are system schemas, PG_TEMP_3 is not.
     */
    open fun isSystemSchema(name: String): Boolean =
        name.lowercase() in setOf("information_schema", "pg_catalog", "pg_toast", "mysql", "performance_schema", "sys") ||
                name.startsWith("pg_temp") || name.startsWith("pg_toast_temp")

    fun importSchema(monitor: ProgressMonitor, schema: Schema) {
        listTableAndViewsNames(monitor, schema)
        if (monitor.isCancelled) return
        importColumns(monitor, schema)
        if (monitor.isCancelled) return
        importJsonColumns(monitor, schema)
        importIndexes(monitor, schema)
        if (monitor.isCancelled) return
        importFks(monitor, schema)
        importViewScripts(monitor, schema)
        SchemaMetaLoader.loadConstraints(monitor, schema, ConnectionSource(monitor.executor, CHECK_CONSTRAINTS, schema.name))
        UserDataTypeLoader.loadUserDataTypes(monitor, schema)
        // Row counts and schema comments load only where the maps below hold a query for the
        // DBMS's dbId; any other DBMS skips them.
        ROW_COUNTS[Dbms.get(dbId).dbId]?.let { SchemaMetaLoader.loadRowCounts(monitor, schema, ConnectionSource(monitor.executor, it, schema.name)) }
        SCHEMA_COMMENTS[Dbms.get(dbId).dbId]?.let { SchemaMetaLoader.loadComments(monitor, schema, ConnectionSource(monitor.executor, it, schema.name)) }
        // PostgreSQL lists the row type of each table and view as a STRUCT type too
        schema.getUserDataTypes().removeIf { schema.getTableOrViewMatView(it.name) != null }
    }

    open fun listTableAndViewsNames(monitor: ListingContext, schema: Schema) {
        monitor.setTask("Schema '${schema.name}' tables")
        // The pattern % lists every table of the schema, but only of the types TABLE and VIEW.
        monitor.executor.metaData.getTables(schema.getMDCatalog(), schema.getMDSchema(), "%", arrayOf("TABLE", "VIEW")).use { rs ->
            while (rs.next() && !monitor.isCancelled) {
                val name = rs.getString("TABLE_NAME")
                // A row is a view only when its type is exactly VIEW; every other row becomes a
                // table.
                val entity = if (rs.getString("TABLE_TYPE") == "VIEW") {
                    schema.getViews().getByName(name) ?: schema.createView(name)
                } else {
                    schema.getTable(name) ?: schema.createTable(name)
                }
                // An empty remark is stored as null, so no comment is kept.
                entity.comment = rs.getString("REMARKS")?.takeIf { it.isNotEmpty() }
                monitor.step()
            }
        }
    }

    open fun importColumns(monitor: ProgressMonitor, schema: Schema) {
        val types = DbmsTypes.forDbms(dbId)
        monitor.executor.metaData.getColumns(schema.getMDCatalog(), schema.getMDSchema(), "%", "%").use { rs ->
            while (rs.next() && !monitor.isCancelled) {
                val entity = schema.getTableOrViewMatView(rs.getString("TABLE_NAME")) ?: continue
                val name = rs.getString("COLUMN_NAME")
                // A column that already exists keeps its settings, so importing again only adds
                // new columns.
                if (entity.getAttributes().getByName(name) != null) continue
                val column = entity.createColumn(name, types.getType(rs.getString("TYPE_NAME")))
                setImportedColumnType(column, rs)
            }
        }
    }

    /**
     * The structure of each JSON column of the tables, learned from up to 100 of its values: its keys become
     * virtual sub-columns, nested as in the values.
     */
    open fun importJsonColumns(monitor: ProgressMonitor, schema: Schema) {
        val mapper = JsonColumnMapper(dbId)
        // JDBC gives a space when quoting is not supported; trimmed, it leaves the names unquoted.
        val q = monitor.executor.metaData.identifierQuoteString.trim()
        // An embedded quote is doubled: with q = " the name a"b becomes "a""b".
        fun quoted(name: String) = q + name.replace(q, q + q) + q
        val reader = ResultSetValueReader(this)
        // Only tables are sampled, not views, and a column qualifies by its data type's value type
        // JSON.
        for (table in schema.getTables()) for (column in table.getColumns().filter { it.dataType.valueType == ColumnType2.JSON }) {
            monitor.setTask("Table '${table.name}' JSON column '${column.name}'")
            val inferrer = JsonSchemaInferrer()
            // Set before the query so that accept feeds this column's inferrer while reader.load
            // runs.
            jsonInferrer = inferrer
            // A failing query is swallowed, and the column then gets no sub-columns.
            runCatching {
                // At most 100 non-null values are read per column, through the cap on maxRows.
                monitor.executor.prepare("SELECT ${quoted(column.name)} FROM ${quoted(schema.name)}.${quoted(table.name)} WHERE ${quoted(column.name)} IS NOT NULL").use { st ->
                    st.maxRows = 100
                    st.executeQuery().use { rs -> reader.load(rs) }
                }
            }
            // Cleared after every column, whether the query failed or not, so no values or
            // inferrer carry over to the next column.
            reader.clear()
            jsonInferrer = null
            // root stays null when no value was parsed, and the column is then left as it is.
            inferrer.root?.let { mapper.fillColumns(it, column) }
        }
    }

    /** The inferrer of the JSON column being read, fed by accept. */
    private var jsonInferrer: JsonSchemaInferrer? = null

    /** One value of the JSON column being read (ResultSetValueReader); a value that is no JSON is passed over. */
    fun accept(json: String) {
        // A value that fails to parse is dropped, and nothing happens while no JSON column is
        // being read.
        runCatching { jsonInferrer?.addSample(json) }
    }

    private fun setImportedColumnType(column: com.alravia.dbschema.schema.Column, rs: ResultSet) {
        val size = rs.getInt("COLUMN_SIZE")
        // getInt returns 0 for SQL NULL, hence wasNull. A size of 0 or Int.MAX_VALUE, which some
        // drivers report for unbounded types, leaves the length unset.
        if (!rs.wasNull() && size in 1 until Int.MAX_VALUE) column.length = size
        val decimal = rs.getInt("DECIMAL_DIGITS")
        if (!rs.wasNull() && decimal > 0) column.decimal = decimal
        // Only columnNoNulls makes a column mandatory; columnNullableUnknown counts as nullable.
        column.isMandatory = rs.getInt("NULLABLE") == DatabaseMetaData.columnNoNulls
        column.defaultValue = rs.getString("COLUMN_DEF")
        column.comment = rs.getString("REMARKS")?.takeIf { it.isNotEmpty() }
    }

    /** The type details of an imported column: its length and decimals where given (above 0). */
    protected fun setImportedColumnType(fromMetaData: Boolean, column: com.alravia.dbschema.schema.Column, typeName: String?, typeKind: Int, length: Int, decimal: Int?) {
        if (length > 0) column.length = length
        if (decimal != null && decimal > 0) column.decimal = decimal
    }

    /**
     * The primary key and the indexes of each table.
     */
    open fun importIndexes(monitor: ProgressMonitor, schema: Schema) {
        val md = monitor.executor.metaData
        for (table in schema.getTables().toList()) {
            if (monitor.isCancelled) return
            monitor.setTask("Table '${table.name}' indexes")
            var pkName: String? = null
            // Keyed by KEY_SEQ because JDBC orders primary-key rows by column name: rows (2, b)
            // and (1, z) give the key order z, b.
            val pkColumns = sortedMapOf<Int, String>()
            md.getPrimaryKeys(schema.getMDCatalog(), schema.getMDSchema(), table.name).use { rs ->
                while (rs.next()) {
                    pkName = rs.getString("PK_NAME") ?: "pk_${table.name}"
                    pkColumns[rs.getInt("KEY_SEQ")] = rs.getString("COLUMN_NAME")
                }
            }
            // The key is created only when the table has one and no index of that name exists yet;
            // columns not found in the table are left out.
            if (pkName != null && table.getIndexes().getByName(pkName) == null) {
                val pk = table.createIndex(pkName)
                pk.type = IndexType.PRIMARY_KEY
                pkColumns.values.forEach { n -> table.getColumns().getByName(n)?.let { pk.addColumn(it) } }
            }
            // unique = false lists every index, and approximate = true lets the driver return
            // approximate statistics.
            md.getIndexInfo(schema.getMDCatalog(), schema.getMDSchema(), table.name, false, true).use { rs ->
                while (rs.next()) {
                    // Statistics rows carry no index name and are skipped, as are rows without a
                    // column.
                    val name = rs.getString("INDEX_NAME") ?: continue
                    val columnName = rs.getString("COLUMN_NAME") ?: continue
                    // The primary key's own index is skipped, found by its name or, when the table
                    // has a key, by the name PRIMARY.
                    if (name == pkName || (pkName != null && name == "PRIMARY")) continue
                    // An index gets its type from its first row only; each later row of the same
                    // index adds one column, in the driver's order.
                    val index = table.getIndexes().getByName(name) ?: table.createIndex(name).also {
                        it.type = if (rs.getBoolean("NON_UNIQUE")) IndexType.NORMAL else IndexType.UNIQUE_INDEX
                    }
                    table.getColumns().getByName(columnName)?.let { index.addColumn(it) }
                }
            }
            monitor.step()
        }
    }

    open fun importFks(monitor: ProgressMonitor, schema: Schema): List<ForeignKey> {
        val md = monitor.executor.metaData
        val result = mutableListOf<ForeignKey>()
        for (table in schema.getTables().toList()) {
            if (monitor.isCancelled) break
            monitor.setTask("Table '${table.name}' foreign keys")
            md.getImportedKeys(schema.getMDCatalog(), schema.getMDSchema(), table.name).use { rs ->
                while (rs.next()) {
                    // The target's schema is the catalog when this schema stands for one, else
                    // PKTABLE_SCHEM, else this schema's own name.
                    val targetSchema = monitor.project.getSchema(rs.getString("PKTABLE_CAT").takeIf { schema.catalogName != null } ?: rs.getString("PKTABLE_SCHEM") ?: schema.name)
                    // A key to a table that is not in the project is skipped.
                    val target: Table = targetSchema?.getTable(rs.getString("PKTABLE_NAME")) ?: continue
                    val name = rs.getString("FK_NAME") ?: "fk_${table.name}_${target.name}"
                    // An existing key keeps its rules and is not returned, so only keys created
                    // now land in result. A key of two columns has two rows, each adding one
                    // column pair.
                    val fk = table.getForeignKeys().getByName(name) ?: table.createRelation(name, target).also {
                        it.deleteAction = action(rs.getShort("DELETE_RULE").toInt())
                        it.updateAction = action(rs.getShort("UPDATE_RULE").toInt())
                        result += it
                    }
                    fk.addColumns(table.getColumns().getByName(rs.getString("FKCOLUMN_NAME")), target.getColumns().getByName(rs.getString("PKCOLUMN_NAME")))
                }
            }
            monitor.step()
        }
        return result
    }

    /**
     * Codes outside the four listed, such as importedKeyNoAction, map to noAction.
     */
    private fun action(rule: Int): ForeignKeyAction = when (rule) {
        DatabaseMetaData.importedKeyCascade -> ForeignKeyAction.cascade
        DatabaseMetaData.importedKeySetNull -> ForeignKeyAction.setNull
        DatabaseMetaData.importedKeySetDefault -> ForeignKeyAction.setDefault
        DatabaseMetaData.importedKeyRestrict -> ForeignKeyAction.restrict
        else -> ForeignKeyAction.noAction
    }

    /**
     * The view definitions, from the information schema both PostgreSQL and MySQL/MariaDB have.
     */
    open fun importViewScripts(monitor: ProgressMonitor, schema: Schema) {
        if (schema.getViews().isEmpty()) return
        try {
            // Views are matched by schema name and view name; views the query does not return keep
            // their script.
            monitor.executor.prepare("SELECT table_name, view_definition FROM information_schema.views WHERE table_schema = ?").use { st ->
                st.setString(1, schema.name)
                st.executeQuery().use { rs ->
                    while (rs.next()) {
                        (schema.getViews().getByName(rs.getString(1)) as View?)?.script = rs.getString(2)
                    }
                }
            }
        } catch (e: java.sql.SQLException) {
            // Only an SQLException is logged and passed over, so the import goes on without view
            // scripts.
            LogWrapper(org.apache.logging.log4j.LogManager.getLogger(BaseSchemaImporter::class.java)).warn(e)
        }
    }

    /**
     * The DBMS keys of the maps below are matched exactly, case included, while forDbms compares
     * Dataverse ignoring case.
     */
    companion object {
        /** The importer of a DBMS: Dataverse has its own, reading its metadata. */
        @JvmStatic
        fun forDbms(dbId: String): BaseSchemaImporter = if (dbId.equals("Dataverse", true)) DataverseImporter() else BaseSchemaImporter(dbId)

        /** Table name and estimated row count, by DBMS. */
        private val ROW_COUNTS = mapOf(
            "PostgreSQL" to "SELECT c.relname, c.reltuples::bigint FROM pg_class c JOIN pg_namespace n ON n.oid = c.relnamespace WHERE n.nspname = ? AND c.relkind IN ('r', 'p')",
            "MySql" to "SELECT table_name, table_rows FROM information_schema.tables WHERE table_schema = ? AND table_type = 'BASE TABLE'",
            "MariaDb" to "SELECT table_name, table_rows FROM information_schema.tables WHERE table_schema = ? AND table_type = 'BASE TABLE'"
        )

        /** The comment of a schema, by DBMS. */
        private val SCHEMA_COMMENTS = mapOf(
            "PostgreSQL" to "SELECT obj_description(n.oid, 'pg_namespace') FROM pg_namespace n WHERE n.nspname = ?"
        )

        /** Table, name and text of the check constraints of a schema, from the information schema. */
        const val CHECK_CONSTRAINTS = "SELECT tc.table_name, tc.constraint_name, cc.check_clause FROM information_schema.table_constraints tc " +
                "JOIN information_schema.check_constraints cc ON cc.constraint_schema = tc.constraint_schema AND cc.constraint_name = tc.constraint_name " +
                "WHERE tc.constraint_type = 'CHECK' AND tc.table_schema = ? ORDER BY tc.table_name"
    }
}
