/*
 * Fills a tree row with generated script text in a background task. The generator's template has
 * its placeholders replaced by the row's name and, for a Schema unit, by its catalog and schema
 * names. The script is run through the query executor into a result capped at 100,000 rows. On
 * success, the first column of each row is joined into the row's text.
 */
package unnamed

import com.alravia.dbschema.schema.Schema
import javafx.concurrent.Task

class GenerateScriptTask internal constructor(
    private val node: LoadingTableRow,
    private val errorHandler: QueryExecutor,
    private val window: Workspace2
) : Task<QueryResult>() {

    protected fun buildScript(): QueryResult {
        val result = QueryResult()
        result.setMaxRows(100_000)

        val generator = node.generator()
        // escapeReplacement stops a $ or backslash in a name from being read as a group reference.
        var script = generator.template().replace(Regex("\\$\\{name}"), Regex.escapeReplacement(node.name))

        val unit = generator.unit()
        if (unit is Schema) {
            val catalog = (unit as Schema).catalogName ?: ""
            script = script.replace(Regex("\\$\\{catalogName}"), Regex.escapeReplacement(catalog))
            script = script.replace(Regex("\\$\\{schemaName}"), Regex.escapeReplacement(unit.name))
        }

        errorHandler.execute(script, result)
        return result
    }

    override fun succeeded() {
        val result = value
        val sb = StringBuilder()

        for (r in 0 until result.rowCount()) {
            if (result.columnCount() > 0) {
                result.getCell(r, 0)?.let { cell ->
                    sb.append(cell)
                    if (!cell.toString().endsWith("\n")) sb.append("\n")
                }
            }
        }

        node.setText(sb.toString())
        window.treeView().refresh(node)
    }

    override fun failed() {
        errorHandler.report(exception)
        window.messages().showError(window, exception)
    }

    override fun call(): QueryResult {
        return buildScript()
    }
}
