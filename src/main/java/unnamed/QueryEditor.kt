package unnamed

import com.alravia.dbschema.dbms.Dbms
import com.alravia.dbschema.schema.Connector
import com.alravia.dbschema.schema.Project
import javafx.geometry.Orientation
import javafx.scene.Node
import javafx.scene.control.SplitPane
import javafx.scene.control.ToolBar
import javafx.scene.input.KeyCode
import javafx.scene.input.KeyCodeCombination
import javafx.scene.input.KeyCombination
import javafx.scene.layout.BorderPane
import org.apache.logging.log4j.LogManager

/**
 * The SQL editor of a connection: the editor on top, the result panel below. Execute runs the
 * statement under the caret (or the selection), Execute Script every statement of the text; the
 * session keeps its transaction open for Commit and Rollback.
 */
class QueryEditor(val connection: Connector, project: Project? = null) : BorderPane(), Dockable2 {

    companion object {
        val logger = LogWrapper(LogManager.getLogger(QueryEditor::class.java))
        val options = ScriptOptions()
    }

    private val editor = CodeEditor(SyntaxLanguage.SQL)
    val resultPanel = RecordSource()
    val controls = MessageBundle(QueryEditor::class, this)

    /** The session of this editor, started on first use, with its own transaction. */
    var queryExecutor: QueryExecutor? = null
        private set

    @Volatile
    var busy = false
    @Volatile
    var idle = true
    val runningQueries = mutableSetOf<RecordSource>()

    private var statements: List<String> = emptyList()
    var scriptIndex = 0

    /** The first line of the statement running, so errors point at the editor's line. */
    private var statementLine = 0

    init {
        id = "SQL Editor"
        controls.registerFlag("idle") { idle }
        controls.registerFlag("inTransaction") { idle && queryExecutor != null }
        top = ToolBar(controls.createButton("execute"), controls.createButton("executeScript"),
            controls.createButton("commit"), controls.createButton("rollback"), controls.createButton("explainPlan"))
        center = SplitPane(editor, resultPanel).apply { orientation = Orientation.VERTICAL; setDividerPositions(0.45) }
        addEventFilter(javafx.scene.input.KeyEvent.KEY_PRESSED) {
            if (KeyCodeCombination(KeyCode.ENTER, KeyCombination.SHORTCUT_DOWN).match(it)) {
                execute()
                it.consume()
            }
        }
        controls.refresh()
        if (project != null) editor.completionProvider = CompletionProvider2(editor, project)
    }

    fun editor(): CodeEditor = editor

    /** The panel of this editor's tab: the editor panel itself. */
    fun panel(): QueryEditor = this

    private fun session(): QueryExecutor =
        queryExecutor ?: connection.startEnvoy("SQL Editor").also {
            it.connection.autoCommit = false
            queryExecutor = it
        }

    /** The statement under the caret, or the selected text. */
    fun statementAtCaret(): String? {
        val selected = editor.getSelectedText()
        if (selected.isNotBlank()) {
            statementLine = editor.document().selection.start.line
            return selected
        }
        val text = editor.getText()
        val doc = editor.document()
        val caret = doc.charsBetween(EditorPosition(0, 0), doc.cursor)
        var from = 0
        var found: String? = null
        for (st in ScriptSplitter.split(connection.dbId, text)) {
            val at = text.indexOf(st, from)
            if (at < 0) continue
            from = at + st.length
            if (found == null || at <= caret) {
                found = st
                statementLine = text.take(at).count { it == '\n' }
            }
        }
        return found
    }

    /** Runs the statement under the caret. */
    @ActionBinding(enabledFlag = "idle")
    fun execute() {
        val sql = statementAtCaret() ?: return
        val expanded = expandSql(sql) ?: return
        editor.document().clearHighlights()
        resultPanel.clear()
        idle = false
        busy = true
        resultPanel.ready = false
        runningQueries.add(resultPanel)
        controls.refresh()
        start(QueryTask(session(), expanded, resultPanel, this))
    }

    /** Runs every statement of the text, one after the other. */
    @ActionBinding(enabledFlag = "idle")
    fun executeScript() {
        statements = ScriptSplitter.split(connection.dbId, editor.getText())
        idle = false
        busy = true
        resultPanel.ready = false
        controls.refresh()
        start(ScriptExecutionTask(this, session(), resultPanel))
    }

    /** Shows the plan of the statement under the caret in an Explain Plan tab of the project window. */
    @ActionBinding(enabledFlag = "idle")
    fun explainPlan() {
        val sql = statementAtCaret() ?: return
        val view = ExplainPlanView(null)
        val workspace = scene as? Workspace2
        if (workspace != null) DockingHelper.openDockable(workspace.getLayout().getRootBranch(), view.asDockable2())
        else javafx.stage.Stage().apply { scene = javafx.scene.Scene(view, 800.0, 400.0); title = view.tabId }.show()
        idle = false
        controls.refresh()
        start(ExplainPlanTask(session(), sql, view, this))
    }

    @ActionBinding(enabledFlag = "inTransaction")
    fun commit() = start(CommitTask(this))

    @ActionBinding(enabledFlag = "inTransaction")
    fun rollback() = start(RollbackTask(this))

    private fun start(task: javafx.concurrent.Task<*>) {
        Thread(task, "SQL Editor").apply { isDaemon = true }.start()
    }

    /** The next statement of the script being run, null after the last. */
    val currentStatement: String?
        get() = statements.getOrNull(scriptIndex++)

    fun resetResults() = Animations.runOnUiThread { resultPanel.clear() }

    fun endExecution() {
        busy = false
    }

    /** The statement with its bind parameters filled in from the values the user gives; null leaves it unrun. */
    fun expandSql(sql: String?): String? {
        if (sql == null) return null
        val parameters = SqlParameterParser.parseParameters(sql)
        if (parameters.isEmpty()) return sql
        val dialog = FieldsDialogContent(this, parameters)
        if (!dialog.showDialogIsResultOkDone()) return null
        return BindParameterSubstituter.bindParameters(sql, parameters, dialog.collectValues(), Dbms.get(connection.dbId))
    }

    fun formatElapsed(millis: Long): String = if (millis < 1000) "$millis ms" else "%.1f s".format(millis / 1000.0)

    fun showResults(result: QueryResult?) {
        if (result != null && !result.isUpdateOnly()) resultPanel.showResult(result)
    }

    /** Marks the line of an error, counted from the start of the statement that failed. */
    fun highlightError(line: Int, message: String?) {
        editor.highlightLine(statementLine + line)
        resultPanel.setSummary(message)
    }

    override fun getSide(): DockSide = DockSide.CENTER
    override fun getContent(): Node = this
    override fun getHeader(): Node = Icon("editor").graphic()
    override fun getTitle(): String = "Editor"
    override fun isFloatable(): Boolean = true
    override fun isClosable(): Boolean = true
}
