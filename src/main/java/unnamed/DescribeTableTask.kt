/*
 * Lists a table's columns by running a query that can return no rows and reading the prepared
 * statement's column metadata. The result gets two text columns, "Column" and "Type", with one row
 * per table column. Any error is first passed to the connection's handler and then rethrown.
 */
package unnamed

 class DescribeTableTask
    (private val connection: QueryExecutor, private val tableName: String, private val columns: QueryResult) : Task2() {
    override fun run() {
        try {
            // The condition 0=1 is always false, so the statement describes the result shape
            // without fetching any rows.
            val sql = "SELECT * FROM $tableName WHERE 0=1"
            connection.prepare(sql).use { statement ->
                statement.setDescription("Describe table")
                val metaData = statement.preparedStatement().metaData
                // If the driver returns no metadata, no column definitions or rows are added to
                // the result.
                if (metaData != null) {
                    val columnNameDef = columns.addColumn("Column", ColumnType2.VARCHAR, false)
                    val columnTypeDef = columns.addColumn("Type", ColumnType2.VARCHAR, false)
                    columns.startRows()
                    val columnCount = metaData.columnCount
                    // JDBC column indexes start at 1, so the loop runs from 1 through columnCount
                    // inclusive.
                    var i = 1
                    while (i <= columnCount) {
                        val row = Row2(2)
                        row.put(columnNameDef, metaData.getColumnName(i))
                        // For example, a VARCHAR column with display size 50 gives "VARCHAR( 50 )
                        // ".
                        row.put(
                            columnTypeDef,
                            metaData.getColumnTypeName(i) + "( " + metaData.getColumnDisplaySize(i) + " ) "
                        )
                        columns.addRow(row)
                        i++
                    }
                }
            }
        } catch (e: Throwable) {
            connection.handleError(e)
            throw e
        }
    }

    override fun close() {}
}
