package unnamed

import java.sql.ResultSet

/**
 * The rows of one statement, read from its result set up to the maximum row count; isPaged tells that
 * more rows were left unread, isUpdateOnly that the statement gave no result set.
 */
open class QueryResult {
    val columnNames = mutableListOf<String>()
    /** The columns, by position. */
    val properties = mutableListOf<ColumnDef>()
    val rows = mutableListOf<List<Any?>>()
    /** The table each column was read from, "" where none. */
    val tables = mutableListOf<String>()
    private var maxRows = 1000

    private var paged = false
    private var updateOnly = false

    /** More rows were left than the maximum row count. */
    fun isPaged(): Boolean = paged

    /** The statement gave an update count, no result set. */
    fun isUpdateOnly(): Boolean = updateOnly

    fun setUpdateOnly() {
        updateOnly = true
    }

    val rowCount: Int get() = rows.size
    val columnCount: Int get() = columnNames.size

    /** The most rows read in one page. */
    var pageSize: Int
        get() = maxRows
        set(value) = setMaxRows(value)

    fun setMaxRows(max: Int) {
        maxRows = max
    }

    fun columnName(column: Int): String = columnNames[column]

    fun getCell(row: Int, column: Int): Any? = rows[row][column]

    /** The result set of a paged result, open for the next page until release. */
    private var resultSet: ResultSet? = null

    /** Reads the columns and the first page of rows of a result set, replacing what the result held. */
    fun load(rs: ResultSet) {
        clear()
        val meta = rs.metaData
        for (i in 1..meta.columnCount) columnNames.add(meta.getColumnLabel(i))
        for (i in 1..meta.columnCount) tables.add(meta.getTableName(i).orEmpty())
        for (i in 1..meta.columnCount) properties.add(ColumnDef(meta.getColumnLabel(i), i - 1, meta.getColumnType(i)).apply { setInfo(meta.getColumnTypeName(i)) })
        while (rs.next()) {
            if (rows.size >= maxRows) {
                paged = true
                resultSet = rs
                break
            }
            rows.add(ResultRow(properties, properties.mapTo(mutableListOf()) { getObject("", rs, it) }))
        }
        onPageEnd()
    }

    /** Reads the next page of a paged result from its open result set, whose cursor is on the first row not read yet. */
    fun loadNextPage() {
        val rs = resultSet ?: return
        resultSet = null
        paged = false
        val start = rows.size
        do {
            if (rows.size - start >= maxRows) {
                paged = true
                resultSet = rs
                break
            }
            rows.add(ResultRow(properties, properties.mapTo(mutableListOf()) { getObject("", rs, it) }))
        } while (rs.next())
        onPageEnd()
    }

    /** The value of a column in the current row of a result set; a subclass may read it otherwise. */
    open fun getObject(dbLogin: String, resultSet: ResultSet, column: ColumnDef): Any? = resultSet.getObject(column.position + 1)

    /** Called after a page of rows was read. */
    open fun onPageEnd() {}

    /** Closes the result set kept for paging; the rows read stay. */
    fun release() {
        resultSet?.close()
        resultSet = null
    }

    fun clear() {
        release()
        columnNames.clear()
        properties.clear()
        tables.clear()
        rows.clear()
        paged = false
        updateOnly = false
    }

    fun close() = release()

    /** Adds a column the caller fills itself (not read from a result set). */
    fun addColumn(name: String, type: ColumnType2, editable: Boolean): ColumnDef =
        ColumnDef(name, columnNames.size, type.jdbcType).also { columnNames.add(name); properties.add(it); tables.add("") }

    fun startRows() = rows.clear()

    fun addRow(row: Row2) {
        rows.add(row.values.toList())
    }
}

/** The counts in the called form (GenerateScriptTask); BrowseResult has its own columnCount(). */
fun QueryResult.rowCount(): Int = rowCount

fun QueryResult.columnCount(): Int = columnCount
