/*
 * Runs as a background JavaFX Task. It executes a configured SQL query, reads the first column of
 * each row as statement text, and parses each statement into virtual foreign key suggestions. call
 * opens an envoy connection and runs the query once per catalog when the SQL contains a ${catalog}
 * placeholder, otherwise once. succeeded or failed then runs on the FX thread: it closes or aborts
 * the envoy and reports to the ReverseEngineerView.
 */
package unnamed

import com.alravia.dbschema.dbms.Dbms
import com.alravia.dbschema.schema.Connector
import com.alravia.dbschema.schema.VirtualForeignKeySuggestion
import java.util.regex.Matcher
import javafx.concurrent.Task

class VirtualKeyDetectionTask(
    private val connector: Connector,
    private val sql: String,
    private val view: ReverseEngineerView
) : Task<List<VirtualForeignKeySuggestion>>() {
    /**
     * Set only inside generateSuggestions, so it is still uninitialized if the task fails before
     * startEnvoy returns.
     */
    private lateinit var envoy: DbConnection
    protected fun generateSuggestions(): List<VirtualForeignKeySuggestion> {
        val ret = ArrayList<VirtualForeignKeySuggestion>()
        Thread.currentThread().name = "DbSchema: Generate Virtual Foreign Keys Task"
        updateMessage("Read Data...")
        envoy = connector.startEnvoy("Detect Foreign Keys")
        // Looks for the literal text ${catalog}; the backslash stops Kotlin from treating it as a
        // string template.
        if (sql.contains("\${catalog}")) {
            for (catalog in view.workspace.connector().catalogNames) {
                ret.addAll(collectSuggestions(catalog))
            }
        } else {
            ret.addAll(collectSuggestions(null))
        }
        return ret
    }

    fun collectSuggestions(currentCatalog: String?): List<VirtualForeignKeySuggestion> {
        val statementParser = StatementParser(view.workspace.connector())
        val rs = QueryResult()
        rs.pageSize = Dbms.forConnection(envoy.dbms).sqlRecordsPerPage
        // quoteReplacement makes any $ or backslash in a catalog name literal in the replacement.
        val sqlStatement = if (currentCatalog != null) sql.replace(
            Regex("\\\$\\{catalog\\}"),
            Matcher.quoteReplacement(currentCatalog)
        ) else sql
        envoy.execute(sqlStatement, rs)
        rs.load()
        val ret = ArrayList<VirtualForeignKeySuggestion>()
        // A result with no columns yields no suggestions.
        if (rs.columnCount > 0) {
            for (i in 0..<rs.rowCount) {
                val cell = rs.getCell(i, 0)
                if (cell != null) {
                    // Null cells are skipped, and other cells are turned into statement text with
                    // toString.
                    val statement = cell.toString()
                    ReverseEngineerView.logger().debug { "Parse $statement" }
                    updateMessage("Parse " + TextUtils.abbreviate(statement, 30))
                    ret.addAll(statementParser.parse(statement))
                }
            }
        }
        return ret
    }


    @Throws(Exception::class)
    override fun call(): List<VirtualForeignKeySuggestion> {
        return generateSuggestions()
    }

    override fun succeeded() {
        envoy.close()
        val keys = this.value
        // An empty result only adds a notice; the empty list is still shown and the workspace is
        // still refreshed.
        if (keys.isEmpty()) {
            view.showNotificationPane("No queries found.")
        }
        // Sorts by descending status priority: with priorities 3 and 1, the 3 comes first.
        val sortedKeys = keys.sortedWith { a, b -> b.status.priority() - a.status.priority() }
        ReverseEngineerView.showSuggestions(view, sortedKeys)
        view.workspace.refresh()
    }

    override fun failed() {
        // The guard avoids reading the lateinit envoy when the connection was never opened.
        if (this::envoy.isInitialized) this.envoy.abort(exception)
        val keys = this.value
        if (keys != null) {
            ReverseEngineerView.showSuggestions(view, keys)
        }
        ReverseEngineerView.logger().error(exception) {
            "Error executing: $sql"
        }
        this.view.rx.showError(
            DialogUtils.owner(this.view),
            "Error executing statistic query from DbSchema Settings/Reverse engineer/List Executed Selects From Database\n$sql",
            exception
        )
        this.view.rx.reset()
    }
}
