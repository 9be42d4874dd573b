package unnamed

import com.alravia.dbschema.dbms.Dbms
import com.alravia.dbschema.schema.Connector
import java.sql.PreparedStatement
import java.sql.Types
import java.util.concurrent.Executors
import javafx.application.Platform
import javafx.scene.control.Label
import org.apache.logging.log4j.LogManager

/**
 * Where the data browser reads its rows: one session on the database of the connector, used by one
 * background thread, so the loads of a window run one after another.
 */
abstract class ConnectorNode(private val workspace: Workspace2) {
    private val thread = Executors.newSingleThreadExecutor { r -> Thread(r, "Browse").apply { isDaemon = true } }
    private val queue = LinkedHashMap<BrowseResult, DbTableView>()
    private var session: QueryExecutor? = null

    init {
        // Closing the project window ends the session.
        workspace.window.addEventHandler(javafx.stage.WindowEvent.WINDOW_HIDDEN) { close() }
    }

    abstract fun getConnector(): Connector?

    fun parent(): Workspace2 = workspace

    /** Queues the result for loading (the rows of its table, unless only the children are asked for) and starts. */
    fun load(view: DbTableView, result: QueryResult, scope: ScopeMode) {
        if (scope == ScopeMode.children || result !is BrowseResult) return
        synchronized(queue) { queue[result] = view }
        result.setState(LoadState.QUEUED_FOR_LOAD)
        execute()
    }

    /** Loads what was queued, in the background. */
    fun execute() {
        thread.submit {
            while (true) {
                val (result, view) = synchronized(queue) { queue.entries.firstOrNull()?.also { queue.remove(it.key) }?.toPair() } ?: break
                loadNow(result, view)
            }
        }
    }

    private fun loadNow(result: BrowseResult, view: DbTableView) {
        result.setState(LoadState.LOADING)
        try {
            val dbms = Dbms.forConnection(getConnector()!!)
            val (sql, params) = result.node.selectStatement(dbms)
            logger.debug { "Browse: $sql $params" }
            val ps = session().prepare(sql)
            params.forEachIndexed { i, value -> bind(ps, i + 1, value) }
            result.loadFrom(ps, dbms.sqlRecordsPerPage)
            result.publish(true)
            result.setState(LoadState.DONE)
        } catch (e: Exception) {
            logger.error(e) { "Browse load failed" }
            result.setState(LoadState.FAILED)
            Platform.runLater { view.placeholder = Label(e.localizedMessage) }
        }
    }

    /** Reads the next page of a result that has more rows, and adds it to the rows shown. */
    fun fetchNextPage(result: BrowseResult) {
        if (!result.isPaged() || result.getState() != LoadState.DONE || fetching) return
        fetching = true
        thread.submit {
            try {
                val from = result.rows.size
                result.loadNextPage()
                result.publish(false, from)
            } catch (e: Exception) {
                logger.error(e) { "Browse next page failed" }
            }
            fetching = false
        }
    }

    @Volatile
    private var fetching = false

    private fun session(): QueryExecutor = session ?: getConnector()!!.startEnvoy("Browse").also { session = it }

    /** Ends the session. */
    fun close() {
        thread.submit { session?.close(); session = null }
        thread.shutdown()
    }

    companion object {
        private val logger = LogWrapper(LogManager.getLogger(ConnectorNode::class.java))

        /** Binds a value; PostgreSQL is left to convert text to the column's type itself, as the other databases do. */
        @JvmStatic
        fun bind(ps: PreparedStatement, index: Int, value: Any?) {
            if (value is String && ps.connection.metaData.databaseProductName == "PostgreSQL") ps.setObject(index, value, Types.OTHER)
            else ps.setObject(index, value)
        }
    }
}
