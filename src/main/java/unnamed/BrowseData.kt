package unnamed

import com.alravia.dbschema.dbms.Dbms
import java.sql.SQLException
import java.util.IdentityHashMap

/**
 * The rows of a data browser and what was done to them and not saved yet: edited cells (with their
 * values as read, and the steps to undo) and new rows. It writes them to the database with
 * parameters: UPDATE and DELETE find a row by its primary key as read, INSERT gives the values set.
 */
class BrowseData(private val panel: RecordPanel) {
    private val original = IdentityHashMap<PropertyStore, MutableMap<Int, Any?>>()
    private val steps = ArrayDeque<Triple<PropertyStore, ColumnDef, Any?>>()
    private val inserted = IdentityHashMap<PropertyStore, Boolean>()

    private val node get() = panel.getTableView().model
    private val dbms get() = Dbms.forConnection(panel.workspace.connector!!)

    fun writer(): BrowseData = this

    private fun row(index: Int): PropertyStore = node.result().rows()[index] as PropertyStore

    private fun column(index: Int): ColumnDef = node.result().properties[index]

    /** Sets a value in the row shown, to be saved later. */
    fun edit(row: PropertyStore, column: ColumnDef, value: Any?) {
        val was = row[column]
        if (was == value) return
        original.getOrPut(row) { HashMap() }.let { if (!it.containsKey(column.position)) it[column.position] = was }
        steps.addLast(Triple(row, column, was))
        row.put(column, value)
    }

    /** Takes back the last edit not saved yet; false when there was none. */
    fun undo(): Boolean {
        val (row, column, was) = steps.removeLastOrNull() ?: return false
        row.put(column, was)
        original[row]?.let { if (it.containsKey(column.position) && it[column.position] == was && steps.none { s -> s.first === row && s.second.position == column.position }) it.remove(column.position) }
        return true
    }

    fun isEdited(row: PropertyStore, column: ColumnDef): Boolean = inserted.containsKey(row) || original[row]?.containsKey(column.position) == true

    /** The cells edited in rows read from the database. */
    fun editedCells(): List<TableRow2> = original.flatMap { (row, columns) ->
        val index = node.result().rows().indexOf(row)
        if (index < 0 || inserted.containsKey(row)) emptyList() else columns.keys.map { TableRow2(index, it) }
    }

    fun insertedRows(): List<PropertyStore> = inserted.keys.toList()

    /** A new empty row, shown first. */
    fun newRow(): PropertyStore {
        val result = node.result()
        val row = ResultRow(result.properties, MutableList(result.properties.size) { null })
        result.rows.add(row)
        result.rows().add(0, row)
        inserted[row] = true
        return row
    }

    /** The value was written: it is the row's value as read from now on. */
    fun setValue(value: Any?, row: Int, column: Int) {
        val record = row(row)
        record.put(column(column), value)
        original[record]?.remove(column)
        steps.removeIf { it.first === record && it.second.position == column }
    }

    fun selectedRecords(): List<PropertyStore> =
        panel.getTableView().selectionModel.selectedItems.filterIsInstance<PropertyStore>().distinct()

    /** Forgets what was not saved, when the rows are read again. */
    fun clear() {
        original.clear()
        steps.clear()
        inserted.clear()
    }

    /** The WHERE clause finding the row by its key as read, and its parameters. */
    private fun whereKey(row: PropertyStore, params: MutableList<Any?>): String =
        node.keyColumns().joinToString(" AND ") { key ->
            val column = node.result().properties.first { it.name == key.name }
            val value = original[row]?.let { if (it.containsKey(column.position)) it[column.position] else row[column] } ?: row[column]
            if (value == null) node.quoted(dbms, key.name) + " IS NULL" else (node.quoted(dbms, key.name) + " = ?").also { params.add(value) }
        }

    /** Writes one edited cell of a row read from the database. */
    fun update(row: Int, column: Int, value: Any?, executor: QueryExecutor) {
        val record = row(row)
        val params = mutableListOf(value)
        val sql = "UPDATE " + node.tableRef(dbms) + " SET " + node.quoted(dbms, column(column).name) + " = ? WHERE " + whereKey(record, params)
        execute(sql, params, executor)
    }

    /** Deletes the rows from the database; new rows not saved yet only leave the browser. */
    fun delete(records: List<PropertyStore>, executor: QueryExecutor) {
        for (record in records) {
            if (inserted.remove(record) == null) {
                val params = mutableListOf<Any?>()
                execute("DELETE FROM " + node.tableRef(dbms) + " WHERE " + whereKey(record, params), params, executor)
            }
        }
    }

    /** Inserts a new row with the values set in it; afterwards it is a row read like the others. */
    fun insert(record: PropertyStore, executor: QueryExecutor) {
        val columns = node.result().properties.filter { record[it] != null }
        val sql = "INSERT INTO " + node.tableRef(dbms) + " (" + columns.joinToString(", ") { node.quoted(dbms, it.name) } +
            ") VALUES (" + columns.joinToString(", ") { "?" } + ")"
        execute(sql, columns.map { record[it] }, executor)
        inserted.remove(record)
        original.remove(record)
        steps.removeIf { it.first === record }
    }

    private fun execute(sql: String, params: List<Any?>, executor: QueryExecutor) {
        RecordPanel.logger.debug { "Browse: $sql $params" }
        executor.prepare(sql).use { ps ->
            params.forEachIndexed { i, value -> ConnectorNode.bind(ps, i + 1, value) }
            if (ps.executeUpdate() == 0) throw SQLException("No row was changed: the row is no longer in the database as it was read.")
        }
    }
}
