/*
 * Runs the folder's query in the background through call. On success it replaces the folder's
 * contents with one LoadingTableRow per result row, named from the first column. Failures go to
 * the executor and to onFailure.
 */
package unnamed

import javafx.concurrent.Task
import javafx.util.Callback

class IndexLoadTask (
    val folder : IndexFolder,
    val listener: QueryExecutor,
    val onSuccess : Callback<Any?, Any?>?,
    val onFailure : Callback<Any?, Any?>?
) : Task<Any?>()  {
    override fun succeeded() {
        folder.clear()
        val result = value as QueryResult
        for (row in 0 until result.rowCount) {
            // Columns after the first are ignored, whereas ColumnLoadTask stores them as item
            // properties.
            if( result.columnCount > 0 ) {
                val item = LoadingTableRow(folder, "${result.getCell(row, 0)}")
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
        // Passes a 5000-row limit to the result before the query runs.
        result.setMaxRows(5000)
        val query = ColumnPolicy.buildQuery(folder.parentUnit, folder.dbKey)
        listener.execute(query, result)
        return result
    }

    override fun call(): Any? {
        return queryItems()
    }
}
