/*
 * Chooses which tables to preview and fetches a limited sample from each. findEntities narrows the
 * project's tables by schema and name filters. loadSample then builds a SELECT whose WHERE clause
 * and bound parameters come from QueryClauseBuilder and runs it through the executor. It wraps the
 * rows, the truncation flag, any error text and a copy of the SQL with parameters filled in into a
 * PreviewResult.
 */
package unnamed

import com.alravia.dbschema.dbms.Dbms
import com.alravia.dbschema.schema.Project
import com.alravia.dbschema.schema.Schema

/** Resolves table filters and runs sample queries for data previews. */
object DataPreviewBuilder {
    private fun matchesSchemaFilter(options: ExportOptions, schema: Schema): Boolean {
        // A null schema filter admits every schema. Otherwise the schema name must be in the
        // filter.
        return options.schemaFilter == null || schema.name in options.schemaFilter
    }

    private fun entitiesOf(schema: Schema): Sequence<TableEntity> = schema.entities.asSequence()

    private fun matchesNameFilter(filter: String?, entity: TableEntity): Boolean {
        // findEntities has already lowercased the filter, so "ord" matches table ORDERS. A null or
        // empty filter admits every table.
        return filter.isNullOrEmpty() || entity.name.lowercase().contains(filter)
    }

    private fun emptyResult(schema: String, table: String, qualifiedName: String): PreviewResult {
        return PreviewResult(schema, table, qualifiedName, 0, QueryResult(), false)
    }

    fun findEntities(project: Project, options: ExportOptions): List<TableEntity> {
        val nameFilter = options.tableFilter?.trim()?.lowercase()
        return project.schemas.asSequence()
            .filter { matchesSchemaFilter(options, it) }
            .flatMap { entitiesOf(it) }
            .filter { matchesNameFilter(nameFilter, it) }
            .toList()
    }

    fun loadSample(executor: QueryExecutor, entity: TableEntity2, options: ExportOptions): PreviewResult {
        val source = entity as TableEntity
        val schemaName = source.schema.name
        val tableName = source.name
        val qualifiedName = source.nameWithSchemaName
        val dbms = Dbms.get(executor.dbmsType)
        val attributes = AttributeResolver.filter(source.attributes, options)
        // If filtering leaves no attributes, no query runs and zero rows are reported.
        if (attributes.isEmpty()) {
            return emptyResult(schemaName, tableName, qualifiedName)
        }
        val query = QueryClauseBuilder(dbms, options).build(attributes)
        if (query == null) {
            return emptyResult(schemaName, tableName, qualifiedName)
        }
        var sql = StringBuilder("SELECT ")
        if (dbms.selectHint.enabled) {
            sql.append(dbms.selectHint.text).append(' ')
        }
        var first = true
        for (column in source.attributes) {
            if (!first) {
                sql.append(", ")
            }
            sql.append(dbms.quote(column.name))
            first = false
        }
        sql.append(" FROM ").append(dbms.quote(schemaName)).append(".").append(dbms.quote(tableName))
        sql.append(" WHERE ").append(query.sql)
        if (dbms.useLimit.enabled) {
            sql.append(" LIMIT ").append(options.limit)
        }
        val sqlText = sql.toString()
        // previewSql is only for display. Execution uses sqlText with bound parameters.
        val previewSql = QueryParameterFiller.fillParameters(sqlText, query.parameters, dbms)
        val result = QueryResult()
        result.setMaxRows(options.limit)
        return try {
            executor.prepare(sqlText).use { stmt ->
                stmt.bind(query.parameters)
                stmt.timeout = dbms.loadTimeout.value.toInt()
                stmt.executeQuery().use { rs ->
                    result.load(rs)
                }
            }
            // The commit runs only after the result set was read without error.
            executor.commit()
            val rows = result.rowCount
            // With a limit of 100, exactly 100 rows sets the truncated flag, because more rows may
            // exist.
            PreviewResult(schemaName, tableName, qualifiedName, rows, result, rows >= options.limit, null, previewSql)
        } catch (t: Exception) {
            // Failures are reported inside the result rather than thrown. When the exception has
            // no message, its class name is used instead.
            PreviewResult(schemaName, tableName, qualifiedName, 0, result, false, t.message ?: t.javaClass.simpleName, previewSql)
        }
    }
}
