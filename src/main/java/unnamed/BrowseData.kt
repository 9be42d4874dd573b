package unnamed

import com.alravia.dbschema.dbms.Dbms
import java.io.ByteArrayInputStream
import java.io.ByteArrayOutputStream
import java.io.ObjectInputStream
import java.io.ObjectOutputStream
import java.io.Serializable
import java.sql.SQLException
import java.util.IdentityHashMap

/**
 * The rows of a data browser and what was done to them and not saved yet: edited cells (with their
 * values as read), new rows and removed rows, and the grid's commands that undo takes back. It writes
 * them to the database with parameters: UPDATE and DELETE find a row by its primary key as read,
 * INSERT gives the values set. A row's id is its place in the rows read (new rows after them).
 */
class BrowseData(private val panel: RecordPanel) : ResultRows {
    private val original = IdentityHashMap<PropertyStore, MutableMap<Int, Any?>>()
    private val steps = ArrayDeque<Step>()
    private val inserted = IdentityHashMap<PropertyStore, Boolean>()
    /** Rows removed and not saved yet; true for a new row, which only leaves the browser. */
    private val removed = IdentityHashMap<PropertyStore, Boolean>()

    /** A command on the undo stack, with the row and column it changed, if any. */
    private class Step(val command: UndoableCommand, val row: PropertyStore? = null, val column: Int = -1)

    private val node get() = panel.getTableView().model
    private val dbms get() = Dbms.forConnection(panel.workspace.connector!!)

    fun writer(): BrowseData = this

    private fun row(index: Int): PropertyStore = node.result().rows()[index] as PropertyStore

    private fun column(index: Int): ColumnDef = node.result().properties[index]

    private fun idOf(row: Any?): Int = node.result().rows.indexOfFirst { it === row }

    private fun push(step: Step) {
        steps.addLast(step)
        panel.bundle().refresh()
    }

    /** Sets a value in the row shown, to be saved later (a ValueChangeCommand). */
    fun edit(row: PropertyStore, column: ColumnDef, value: Any?) {
        if (row[column] == value) return
        val field = panel.getGrid().columns.filterIsInstance<DbTableColumn>().first { it.columnDef.position == column.position }
        push(Step(ValueChangeCommand(idOf(row), field, value).execute(panel), row, column.position))
    }

    /** Hides a column of the grid (a FlagToggleCommand, whose undo shows it). */
    fun hide(field: GridField) = push(Step(FlagToggleCommand(field).execute(panel)))

    /** Removes the rows from the grid, to be deleted on save (a ByteRestoreCommand). */
    fun remove(records: List<PropertyStore>) {
        val ids = records.map { idOf(it) }.filter { it >= 0 }.sortedBy { positionOf(it) }
        if (ids.isNotEmpty()) push(Step(ByteRestoreCommand(this, ids).execute(panel)))
    }

    /** Takes back the last step not saved yet; false when there was none. */
    fun undo(): Boolean {
        val step = steps.removeLastOrNull() ?: return false
        step.command.undo(panel)
        return true
    }

    fun canUndo(): Boolean = steps.isNotEmpty()

    fun getValue(field: GridField, row: Int): Any? = (getRow(row) as PropertyStore)[field.columnDef]

    /** Sets the value of a row's cell; the cell is edited while its value differs from the value read. */
    fun setValue(row: Int, field: GridField, value: Any?) {
        val record = getRow(row) as PropertyStore
        val column = field.columnDef.position
        val edits = original.getOrPut(record) { HashMap() }
        if (!edits.containsKey(column)) edits[column] = record[field.columnDef]
        record.put(field.columnDef, value)
        if (edits[column] == value) edits.remove(column)
    }

    fun getRow(row: Int): Any? = node.result().rows[row]

    fun rowIdAt(position: Int): Int = idOf(node.result().rows()[position])

    override fun positionOf(row: Int): Int = node.result().rows().indexOfFirst { it === getRow(row) }

    /** Each row's values as bytes; a value that can't be serialized is kept as its text. */
    override fun getRows(): List<ByteArray> = object : AbstractList<ByteArray>() {
        override val size get() = node.result().rows.size

        override fun get(index: Int): ByteArray = ByteArrayOutputStream().also { bytes ->
            object : ObjectOutputStream(bytes) {
                init {
                    enableReplaceObject(true)
                }

                override fun replaceObject(obj: Any?): Any? = if (obj == null || obj is Serializable) obj else obj.toString()
            }.use { it.writeObject(ArrayList(node.result().rows[index])) }
        }.toByteArray()
    }

    /** Takes the row out of the grid; a row read is deleted on save, a new one is dropped. */
    fun removeRow(row: Int) {
        val record = getRow(row) as PropertyStore
        removed[record] = inserted.remove(record) != null
        node.result().rows().removeIf { it === record }
    }

    /** Shows a removed row again at its position, with the values saved in the bytes. */
    fun restoreRow(position: Int, row: Int, bytes: ByteArray?) {
        val record = getRow(row) as PropertyStore
        bytes?.let { ObjectInputStream(ByteArrayInputStream(it)).use { s -> s.readObject() as List<*> } }
            ?.let { values -> node.result().properties.forEach { record.put(it, values[it.position]) } }
        if (removed.remove(record) == true) inserted[record] = true
        node.result().rows().add(position, record)
    }

    /** Rows read from the database and removed from the grid, to be deleted on save. */
    fun removedRecords(): List<PropertyStore> = removed.filterValues { !it }.keys.toList()

    fun isEdited(row: PropertyStore, column: ColumnDef): Boolean = inserted.containsKey(row) || original[row]?.containsKey(column.position) == true

    /** The cells edited in rows read from the database. */
    fun editedCells(): List<TableRow2> = original.flatMap { (row, columns) ->
        val index = node.result().rows().indexOf(row)
        if (index < 0 || inserted.containsKey(row)) emptyList() else columns.keys.map { TableRow2(index, it) }
    }

    fun insertedRows(): List<PropertyStore> = inserted.keys.toList()

    /** A new empty row, shown first (a RowRemoveCommand, whose undo removes it). */
    fun newRow(): PropertyStore {
        val command = RowRemoveCommand(0).execute(panel)
        val row = node.result().rows()[0] as PropertyStore
        push(Step(command, row))
        return row
    }

    /** Adds a new empty row at the position in the grid. */
    fun insertRow(position: Int) {
        val result = node.result()
        val row = ResultRow(result.properties, MutableList(result.properties.size) { null })
        result.rows.add(row)
        result.rows().add(position, row)
        inserted[row] = true
    }

    /** The value was written: it is the row's value as read from now on. */
    fun setValue(value: Any?, row: Int, column: Int) {
        val record = row(row)
        record.put(column(column), value)
        original[record]?.remove(column)
        steps.removeIf { it.row === record && it.column == column }
        javafx.application.Platform.runLater { panel.bundle().refresh() }
    }

    fun selectedRecords(): List<PropertyStore> =
        panel.getTableView().selectionModel.selectedItems.filterIsInstance<PropertyStore>().distinct()

    /** Forgets what was not saved, when the rows are read again. */
    fun clear() {
        original.clear()
        steps.clear()
        inserted.clear()
        removed.clear()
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
            removed.remove(record)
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
        steps.removeIf { it.row === record }
    }

    private fun execute(sql: String, params: List<Any?>, executor: QueryExecutor) {
        RecordPanel.logger.debug { "Browse: $sql $params" }
        executor.prepare(sql).use { ps ->
            params.forEachIndexed { i, value -> ConnectorNode.bind(ps, i + 1, value) }
            if (ps.executeUpdate() == 0) throw SQLException("No row was changed: the row is no longer in the database as it was read.")
        }
    }
}
