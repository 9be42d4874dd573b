/*
 * Reads schema metadata over a Dataverse connection by running named SQL texts from SqlResources
 * and filling the given Schema with tables, columns, indexes and foreign keys. Each override runs
 * its own query and, when that query throws, hands the work to the BaseSchemaImporter version
 * instead; foreign keys also fall back when nothing is imported. Column, index and foreign key
 * imports only look up tables and columns already in the schema and skip rows they cannot match,
 * so they attach nothing unless table listing, and for the later two column import, has filled the
 * schema first.
 */
package unnamed

import com.alravia.dbschema.dbms.DbmsTypes
import com.alravia.dbschema.schema.Index
import com.alravia.dbschema.schema.Schema
import com.alravia.dbschema.schema.Table
import java.sql.SQLException
import org.apache.logging.log4j.LogManager

class DataverseImporter: BaseSchemaImporter( "Dataverse") {

    companion object {
        /**
         * Holds the SQL texts, read here by the keys "Tables", "Columns", "Indexes" and
         * "ForeignKeys".
         */
        private val messages = SqlResources(DataverseImporter::class.java)
        /**
         * Inside the companion, javaClass names the companion class, which ends in "$Companion";
         * stripping that suffix files log lines under the outer class name.
         */
        private val logger = LogWrapper(LogManager.getLogger(javaClass.name.replace("\$Companion", "")))
    }

    override fun listTableAndViewsNames(listingContext: ListingContext, schema: Schema) {
        try {
            // Bound to catalog and schema name; the first result column carries the table name.
            listingContext.executor.query(messages["Tables"], schema.getCatalogName(), schema.getName()).use { statement ->
                statement.executeQuery().use { rs ->
                    while (rs.next() && !listingContext.isInterrupted) {
                        val tableName = rs.getString(1)
                        // Returning an existing table for a repeated name means duplicate rows add
                        // nothing.
                        schema.getOrCreateTable(tableName)
                    }
                }
            }
        } catch (e: Exception) {
            // Any exception, even one in mid-loop, runs the base listing over a schema that may
            // already hold some tables.
            super.listTableAndViewsNames(listingContext, schema)
        }

    }

    override fun importColumns(monitor: ProgressMonitor, schema: Schema) {
        try {
            // Result columns are read by position: table, column name, type name, type kind,
            // length and nullable flag.
            monitor.executor.query(messages["Columns"], schema.getCatalogName(), schema.getName()).use { statement ->
                statement.executeQuery().use { rs ->
                    while (rs.next() && !monitor.isCancelled) {
                        val tableName = rs.getString(1)
                        val columnName = rs.getString(2)
                        val dataType = rs.getString(3)
                        val dataTypeKind = rs.getInt(4)
                        val dataLength = rs.getInt(5)
                        val nullable = rs.getBoolean(6)
                        // Rows for unknown or unselected tables are dropped without a message.
                        val table = schema.getTables().getByName(tableName)
                        if (table != null && monitor.selection.isSelected(table)) {
                            val dbmsType = DbmsTypes.get(monitor.executor.dbms)
                            // Type names the DBMS does not know yet are registered on first sight.
                            val type = dbmsType.getOrCreateDataType(dataType)
                            val column = table.createColumn(columnName, type)
                            setImportedColumnType(false, column, dataType, dataTypeKind, dataLength,  null)
                            // A column is mandatory exactly when the row reports it as not
                            // nullable.
                            column.setMandatory(!nullable)
                        }
                    }
                }
            }
        } catch (e: Throwable) {
            // Any Throwable from the query or the loop runs the base column import.
            super.importColumns(monitor, schema)
        }

    }

    override fun importIndexes(monitor: ProgressMonitor, schema: Schema) {
        // A false result means the query threw, so the base importer builds the indexes.
        if (!tryImportIndexes(monitor, schema)) {
            super.importIndexes(monitor, schema)
        }
    }

    /**
     * Rows are read as runs: consecutive rows with the same table and index name fill one index,
     * in row order. For example (T, ix, a), (T, ix, b), (T, ix2, a) yields ix on a, b and ix2 on
     * a.
     */
    fun tryImportIndexes(monitor: ProgressMonitor, schema: Schema): Boolean {
        try {
            // Bound to the schema name only, unlike the table and column queries.
            monitor.executor.query(messages["Indexes"], schema.getName()).use { statement ->
                statement.executeQuery().use { rs ->
                    var index: Index? = null
                    var table: Table? = null
                    // Remembers which table progress was last reported for.
                    var previousTable: Table? = null
                    while ( rs .next()) {
                        val tableName = rs.getString("tableName$")
                        val indexName = rs.getString("indexName$")
                        val columnName = rs.getString("columnName$")
                        val isPrimaryKey = rs.getBoolean("primaryKey$")
                        val isUnique = rs.getBoolean("unique$")
                        logger.debug { "Import Index $indexName on $tableName ($columnName )" }
                        // A new index starts when none is open or when the index name or table
                        // name changes.
                        if (index == null || index.getName() != indexName || (table == null || table.getName() != tableName)) {
                            // Cleared first so that, for an unknown table, the rows of this run
                            // are skipped at the check below.
                            index = null
                            table = schema.getTable(tableName)
                            if (table != null) {
                                index = table.createIndex(indexName)
                                // Primary key wins over unique; when neither flag is set, no type
                                // is set.
                                if (isPrimaryKey) {
                                    index.setType(IndexType.PRIMARY_KEY)
                                } else if (isUnique) {
                                    index.setType(IndexType.UNIQUE_KEY)
                                }
                                // Reports progress once per run of rows for the same table.
                                if (previousTable != table) {
                                    monitor.showMessage("Table \'" + table.ref() + "\' indexes")
                                    monitor.step()
                                    previousTable = table
                                }
                            }
                        }
                        if (table != null && index != null) {
                            val column = table.getColumns().getByName(columnName)
                            // Unknown column names are skipped, so an index can end up with fewer
                            // columns than its rows.
                            if (column != null) {
                                index.addColumn(column)
                            }
                        }
                    }
                }
            }
            // Also returned when the query yields no rows, so the base importer is not consulted
            // then.
            return true
        } catch (e: Exception) {
            logger.warn(e)
            return false
        }

    }

    // Rule codes as returned by the Dataverse foreign key query
    private fun toReferentialAction(fkRule: Int): ForeignKeyAction {
        // Codes 1 to 3 map to cascade, set null and set default; 0 or any other value gives no
        // action.
        return when (fkRule) {
            1 -> ForeignKeyAction.cascade
            2 -> ForeignKeyAction.setNull
            3 -> ForeignKeyAction.setDefault
            else -> ForeignKeyAction.noAction
        }
    }

    /**
     * Each row is one column pair; position starts at 0 and advances only when an entity is added.
     */
    override fun importFks(monitor: ProgressMonitor, schema: Schema): List<ForeignKeyEntity> {
        val result = ArrayList<ForeignKeyEntity>()
        try {
            monitor.executor.query(messages["ForeignKeys"], schema.getName()).use { statement ->
                statement.executeQuery().use { rs ->
                    var position = 0
                    while (rs.next()) {
                        val catalogNameFk = rs.getString("fkTableCatalog$")
                        val schemaNameFk = rs.getString("fkTableSchema$")
                        val catalogNamePk = rs.getString("pkTableCatalog$")
                        val schemaNamePk = rs.getString("pkTableSchema$")
                        // When the project cannot resolve the catalog and schema pair, a warning
                        // is logged and the importing schema is used; let returns schema whatever
                        // warn returns.
                        val schemaFk = schema.getProject().getSchemaUsingMetaDataCatalogAndSchemaName(catalogNameFk, schemaNameFk) ?: Companion.logger.warn{ "SYNC: importing Fks failed to find schema ${schemaNameFk ?: catalogNameFk}, therefore $schema will be used instead." }.let { schema }
                        val schemaPk = schema.getProject().getSchemaUsingMetaDataCatalogAndSchemaName(catalogNamePk, schemaNamePk) ?: Companion.logger.warn{ "SYNC: importing Fks failed to find schema ${schemaNamePk ?: catalogNamePk}, therefore $schema will be used instead." }.let { schema }
                        val pkTableName = rs.getString("pkTableName$")
                        val fkTableName = rs.getString("fkTableName$")
                        val pkTable = schemaPk.getTables().getByName(pkTableName)
                        val fkTable = schemaFk.getTables().getByName(fkTableName)
                        // A missing table, here or just below, is logged and the row skipped
                        // without using a position.
                        if (pkTable == null) {
                            Companion.logger.warn { "SYNC: importing Fks failed to find table $schemaFk. $pkTableName" }
                            continue
                        }
                        if (fkTable == null) {
                            Companion.logger.warn { "SYNC: importing Fks failed to find table $schemaFk. $fkTableName" }
                            continue
                        }
                        // Only keys whose referencing table is selected are kept.
                        if (monitor.selection.isSelected(fkTable)) {
                            val pkColumnName = rs.getString("pkColumnName$")
                            val fkColumnName = rs.getString("fkColumnName$")
                            val pkColumn = pkTable.getColumns().getByName(pkColumnName)
                            // The referencing column is found by name or path, the referenced one
                            // by plain name only.
                            val fkColumn = fkTable.getColumnByNameOrPath(fkColumnName)
                            if (fkColumn == null) {
                                Companion.logger.warn{ "SYNC: importing Fks failed to find column $fkTable.$fkColumnName" }
                                continue
                            }
                            if (pkColumn == null) {
                                Companion.logger.warn{ "SYNC: importing Fks failed to find column $pkTable.$pkColumnName" }
                                continue
                            }
                            // The delete rule comes before the update rule in the constructor.
                            val cst = ForeignKeyEntity(pkTable, fkTable, rs.getString("fkName$"),
                                    pkColumn,
                                    fkColumn,
                                    toReferentialAction(rs.getInt("deleteRule$")),
                                    toReferentialAction(rs.getInt("updateRule$")),
                                    "",
                                    position++)
                            result.add(cst)
                        }
                    }
                }
                // Because use is inline, this return leaves importFks, so an empty result from no
                // rows or all rows skipped yields the base import.
                if (result.isEmpty()) {
                    return super.importFks(monitor, schema)
                }
            }
            return result
        } catch (e: SQLException) {
            // Only SQLException falls back here; any other exception propagates to the caller.
            return super.importFks(monitor, schema)
        }

    }
}
