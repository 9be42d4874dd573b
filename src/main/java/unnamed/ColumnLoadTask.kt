/*
 * Loads a folder's items off the UI thread. call runs the query built from the folder's parent
 * unit and key. JavaFX then runs succeeded or failed on its application thread.
 */
package unnamed

import javafx.concurrent.Task
import javafx.util.Callback

class ColumnLoadTask (
    val folder : ColumnFolder,
    val listener: QueryExecutor,
    val onSuccess : Callback<Any?, Any?>?,
    val onFailure : Callback<Any?, Any?>?
) : Task<Any?>()  {
    override fun succeeded() {
        // Clearing drops the placeholder, so the folder reports loaded even when the query returns
        // no rows.
        folder.clear()
        val result = value as QueryResult
        for (row in 0 until result.rowCount) {
            if( result.columnCount > 0 ) {
                val item = AttributedSql(folder, "${result.getCell(row, 0)}")
                // With columns name and type and the row ("id", "INT"), the item is named id and
                // gets property type=INT.
                for (col in 1 until result.columnCount) {
                    item.setProperty(result.columnName(col), result.getCell(row, col))
                }
                folder.add(item)
            }
        }
        listener.close()
        onSuccess?.call(null)
    }

    override fun failed() {
        listener.handleError(this.exception)
        onFailure?.call(this.exception)
    }

    protected fun queryItems() : QueryResult {
        val result = QueryResult()
        val query = ColumnPolicy.buildQuery(folder.parentUnit, folder.dbKey)
        listener.execute(query, result)
        return result
    }

    override fun call(): Any? {
        return queryItems()
    }
}
