package unnamed

import com.alravia.dbschema.dbms.Dbms
import java.sql.SQLException

/**
 * Writes the cells edited in the SQL editor's grid back to the table the column was read from, in the
 * editor's session (its transaction); the row is found by the table's primary key, or by all its
 * columns in the result when the result lacks the key. Saves the grid's rows to a file.
 */
class RecordUpdater(private val panel: RecordSource) : TableView2 {

    fun confirmUpdate(list: List<CellEdit?>, text: Any?) {
        val session = panel.connection ?: throw SQLException("Not connected")
        val result = panel.getResult()
        val dbms = Dbms.forConnection(session.connector)
        // As in ScriptExecutionTask: rolled back after an error (so the session's next statement is not
        // refused), committed with auto-commit on.
        try { for (edit in list.filterNotNull()) {
            val table = result.tables.getOrNull(edit.column)?.takeIf { it.isNotEmpty() }
                ?: throw SQLException("The column ${result.columnName(edit.column)} is not read from a table.")
            val sameTable = result.columnNames.indices.filter { result.tables[it] == table }
            val keys = session.connection.metaData.getPrimaryKeys(null, null, table).use { rs ->
                generateSequence { if (rs.next()) rs.getString("COLUMN_NAME") else null }.toList()
            }
            val where = keys.mapNotNull { key -> sameTable.firstOrNull { result.columnName(it) == key } }
                .takeIf { it.size == keys.size && it.isNotEmpty() } ?: sameTable
            val row = result.rows[edit.row]
            val params = mutableListOf<Any?>(text)
            val sql = "UPDATE " + dbms.quote(table) + " SET " + dbms.quote(result.columnName(edit.column)) + " = ? WHERE " +
                where.joinToString(" AND ") { c ->
                    if (row[c] == null) dbms.quote(result.columnName(c)) + " IS NULL" else (dbms.quote(result.columnName(c)) + " = ?").also { params.add(row[c]) }
                }
            session.prepare(sql).use { ps ->
                params.forEachIndexed { i, value -> ConnectorNode.bind(ps, i + 1, value) }
                if (ps.executeUpdate() == 0) throw SQLException("No row was changed: the row is no longer in the database as it was read.")
            }
        } } catch (e: SQLException) { session.rollback(); throw e }
        if (QueryEditor.options.isAutoCommit) session.commit()
    }

    override fun submit(request: ExportRequest) {
        val result = panel.getResult()
        request.write(result.columnNames.toList(), result.rows.toList())
    }
}
