/*
 * Runs SQL sent by the dashboard against an optional connector and returns the outcome as JSON
 * text, and stores dashboard layouts as files. query and execute each start a new thread that
 * calls a companion extension. That extension runs runQuery or runStatement and completes the
 * future with the JSON result or, on any Throwable, with an error object, while the caller blocks
 * on get. Result sets are serialized by toJsonResult and appendJsonValue and capped at 500 rows.
 */
package com.alravia.dbschema.ai.engine

import com.alravia.dbschema.schema.Connector
import unnamed.AppPaths
import unnamed.LogWrapper
import unnamed.QueryExecutor
import unnamed.TextEscaper

import java.sql.ResultSet
import java.sql.Types
import java.util.concurrent.CompletableFuture

import org.apache.logging.log4j.LogManager

/**
 * Bridges the active database connection to the dashboard panel.
 * Each query or statement runs on a background thread while the caller blocks
 * until it completes; results and errors are returned as JSON strings.
 *
 * saveLayout(dbId, json) writes the dashboard layout state to disk.
 */
class AiDashboardConnection(private val connector: Connector?) {

    /**
     * Blocks the calling thread until the worker completes the future; a failure of get itself,
     * such as an interruption, is logged and turned into an error object.
     */
    fun query(sql: String): String {
        val future = CompletableFuture<String>()
        Thread { future.completeQuery(this, sql) }.start()
        return try { future.get()!! } catch (e: Exception) {
            logger.error(e) { "AiDashboardConnection query future failed for: $sql" }
            errorJson(e.message ?: "Bridge call failed")
        }
    }

    fun saveLayout(dbId: String, json: String) {
        try {
            val dataDir = AppPaths.dataDirectory().toAbsolutePath().normalize()
            val path = dataDir.resolve("dashboard-layout-$dbId.json").normalize()
            // Stops ids that climb out of the data directory: the id x/../../y normalizes to a
            // file beside the directory and is rejected. The thrown IllegalArgumentException is
            // caught below and only logged, so the caller gets no signal.
            require(path.startsWith(dataDir) && path != dataDir) { "Invalid dashboard id: $dbId" }
            val file = path.toFile()
            // Overwrites any existing layout for the same id.
            file.writeText(json, Charsets.UTF_8)
        } catch (e: Exception) {
            logger.error(e) { "Failed to save dashboard layout for dbId=$dbId" }
        }
    }

    fun execute(sql: String): String {
        val future = CompletableFuture<String>()
        Thread { future.completeExecute(this, sql) }.start()
        return try { future.get()!! } catch (e: Exception) {
            logger.error(e) { "AiDashboardConnection execute future failed for: $sql" }
            errorJson(e.message ?: "Bridge call failed")
        }
    }

    private fun runQuery(sql: String): String {
        val conn = connector
            ?: return errorJson("No active database connection. Please connect to a database first.")

        // Both use blocks close the executor and statement even when return leaves runQuery from
        // inside them.
        conn.startEnvoy("AI Chart Query").use { envoy: QueryExecutor ->
            envoy.prepare(sql).use { stmt ->
                val rs = stmt.executeQuery()
                return toJsonResult(rs)
            }
        }
    }

    private fun runStatement(sql: String): String {
        val conn = connector
            ?: return errorJson("No active database connection. Please connect to a database first.")

        conn.startEnvoy("Dashboard Execute").use { envoy: QueryExecutor ->
            envoy.prepare(sql).use { stmt ->
                stmt.execute()
            }
        }
        // Reached only if execute did not throw; exceptions propagate to completeExecute, which
        // turns them into an error object.
        return """{"success":true}"""
    }

    /**
     * Produces the shape {"columns":[...],"rows":[[...],...]}, adding "truncated":true when rows
     * were cut off.
     */
    private fun toJsonResult(rs: ResultSet): String {
        val meta = rs.metaData
        val colCount = meta.columnCount
        val sb = StringBuilder()
        sb.append("""{"columns":[""")
        for (i in 1..colCount) {
            if (i > 1) sb.append(",")
            // Uses column labels, so SQL aliases appear as the column names.
            sb.append(""""${escapeJson(meta.getColumnLabel(i))}"""")
        }
        sb.append("],\"rows\":[")

        var truncated = false
        var rowCount = 0
        var firstRow = true

        // At most 500 rows are returned; the result is flagged as truncated beyond that
        while (rs.next()) {
            // With 501 rows, 500 are appended and reading the 501st sets the flag; exactly 500
            // rows leaves it unset.
            if (rowCount >= 500) { truncated = true; break }
            if (!firstRow) sb.append(",")
            firstRow = false
            sb.append("[")
            for (i in 1..colCount) {
                if (i > 1) sb.append(",")
                val value = rs.getObject(i)
                val sqlType = meta.getColumnType(i)
                appendJsonValue(sb, value, sqlType)
            }
            sb.append("]")
            rowCount++
        }

        sb.append("]")
        if (truncated) sb.append(""","truncated":true""")
        sb.append("}")
        return sb.toString()
    }

    private fun appendJsonValue(sb: StringBuilder, value: Any?, sqlType: Int) {
        // A SQL NULL becomes JSON null whatever the column type.
        if (value == null) { sb.append("null"); return }
        when (sqlType) {
            Types.BOOLEAN, Types.BIT ->
                sb.append(if (value.toString().equals("true", true) || value.toString() == "1") "true" else "false")
            Types.TINYINT, Types.SMALLINT, Types.INTEGER, Types.BIGINT, Types.NUMERIC, Types.DECIMAL ->
                sb.append(value.toString())
            Types.FLOAT, Types.REAL, Types.DOUBLE -> {
                val d = (value as? Number)?.toDouble()
                // NaN and infinities have no JSON literal, so they become null, as does a value
                // that is not a Number.
                if (d != null && !d.isNaN() && !d.isInfinite()) sb.append(d.toString()) else sb.append("null")
            }
            else ->
                sb.append(""""${escapeJson(value.toString())}"""")
        }
    }

    private fun escapeJson(s: String): String = TextEscaper.escape(s)

    private fun errorJson(msg: String) = """{"error":"${escapeJson(msg)}"}"""

    companion object {
        /**
         * Strips the $Companion suffix so that log entries appear under the outer class name.
         */
        private val logger: LogWrapper = LogWrapper(LogManager.getLogger(this::class.java.name.replace("\$Companion", "")))

        private fun CompletableFuture<String>.completeQuery(connection: AiDashboardConnection, sql: String) {
            // Catching Throwable means that failures from runQuery still complete the future, so
            // the blocked get in query returns instead of waiting.
            try { complete(connection.runQuery(sql)) } catch (e: Throwable) {
                logger.error(e) { "AiChartBridge query failed: $sql" }
                complete(connection.errorJson(e.message ?: "Query failed"))
            }
        }

        private fun CompletableFuture<String>.completeExecute(connection: AiDashboardConnection, sql: String) {
            try { complete(connection.runStatement(sql)) } catch (e: Throwable) {
                logger.error(e) { "AiDashboardConnection execute failed: $sql" }
                complete(connection.errorJson(e.message ?: "Execute failed"))
            }
        }
    }
}
