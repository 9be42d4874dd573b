package unnamed

import com.alravia.dbschema.dbms.Dbms
import com.alravia.dbschema.schema.Connector
import com.alravia.dbschema.schema.Project
import javafx.geometry.Orientation
import javafx.scene.Node
import javafx.scene.control.SplitPane
import javafx.scene.control.Tab
import javafx.scene.control.TabPane
import javafx.scene.control.TextArea
import javafx.scene.control.TextField
import javafx.scene.control.ComboBox
import javafx.scene.layout.GridPane
import javafx.scene.control.ToolBar
import javafx.scene.input.KeyCode
import javafx.scene.input.KeyCodeCombination
import javafx.scene.input.KeyCombination
import javafx.scene.layout.BorderPane
import org.apache.logging.log4j.LogManager

/**
 * The SQL editor of a connection: the editor on top, the result panel below. Execute runs the
 * statement under the caret (or the selection), Execute Script every statement of the text; the
 * session commits each statement with auto-commit on (ScriptOptions), else keeps its transaction open for
 * Commit and Rollback.
 */
class QueryEditor(var connection: Connector, project: Project? = null) : BorderPane(), Dockable2 {

    companion object {
        val logger = LogWrapper(LogManager.getLogger(QueryEditor::class.java))
        val options = ScriptOptions()

        fun logger(): LogWrapper = logger

        /** The fields of the parameters of a run with parameters, by the parameter's key. */
        @JvmStatic
        fun getParameterFields(editor: QueryEditor): Map<String, TextField> = editor.parameterFields

        /** Picks the session a run with parameters runs on. */
        @JvmStatic
        fun getExecutorChooser(editor: QueryEditor): ComboBox<QueryExecutor> = editor.executorChooser

        /** What the runs with parameters did, one after the other. */
        @JvmStatic
        fun getOutputArea(editor: QueryEditor): TextArea = editor.outputArea
    }

    val editor = CodeEditor(SyntaxLanguage.SQL)
    val resultPanel = RecordSource()
    /** The result panel, then one tab a statement of the last script run. */
    val resultTabs = TabPane(Tab("Result", resultPanel).apply { isClosable = false })
    val controls = MessageBundle(QueryEditor::class, this)
    /** What the last step-by-step run did. */
    val messageLabel = javafx.scene.control.Label()

    /** The session of this editor, started on first use, with its own transaction. */
    var queryExecutor: QueryExecutor? = null
        private set

    @Volatile
    var busy = false
    @Volatile
    var idle = true
    val runningQueries = mutableSetOf<RecordSource>()

    private var statements: List<String> = emptyList()
    /** The line of the text where each statement of the script starts. */
    private var statementLines: List<Int> = emptyList()
    var scriptIndex = 0

    /** The first line of the statement running, so errors point at the editor's line. */
    private var statementLine = 0

    init {
        id = "SQL Editor"
        controls.registerFlag("idle") { idle }
        controls.registerFlag("inTransaction") { idle && queryExecutor != null }
        top = ToolBar(controls.createButton("execute"), controls.createButton("executeScript"),
            controls.createButton("executeStep"), controls.createButton("executeSteps"),
            controls.createButton("runWithParameters"), controls.createButton("insertJson"), controls.createButton("commit"), controls.createButton("rollback"), controls.createButton("explainPlan"))
        bottom = messageLabel
        center = SplitPane(editor, resultTabs).apply { orientation = Orientation.VERTICAL; setDividerPositions(0.45) }
        addEventFilter(javafx.scene.input.KeyEvent.KEY_PRESSED) {
            if (KeyCodeCombination(KeyCode.ENTER, KeyCombination.SHORTCUT_DOWN).match(it)) {
                if (idle) execute()
                it.consume()
            }
        }
        controls.refresh()
        resultPanel.view = this
        editor.dbId = connection.dbId
        if (project != null) editor.completionProvider = CompletionProvider2(editor, project)
        // Hovering a model name highlights it and shows its table, column or schema.
        if (project != null) ReferenceResolver(project).let { r ->
            editor.hoverResolver = { r.resolveUnit(editor.document, it) }
            editor.tooltipProvider = { r.resolveText(editor.document, it) }
        }
    }

    fun editor(): CodeEditor = editor

    /** The panel of this editor's tab: the editor panel itself. */
    fun panel(): QueryEditor = this

    private fun session(): QueryExecutor =
        queryExecutor ?: connection.startEnvoy("SQL Editor").also {
            it.connection.autoCommit = false
            queryExecutor = it
            resultPanel.connection = it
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
        // The rows show in the first tab, also when a script's tab is in front.
        resultTabs.selectionModel.select(0)
        start(createTask(expanded, resultPanel))
    }

    /** The project window the editor is docked in. */
    val workspace: Workspace2 get() = scene as Workspace2

    /** Runs the tasks of the result panel (a query again after its rows were changed). */
    val parentPane: MessageBundle get() = controls

    /** The task that runs the statement into the result panel. */
    fun createTask(sql: String?, panel: RecordSource): QueryTask {
        panel.clear()
        panel.statement = sql
        idle = false
        busy = true
        panel.ready = false
        runningQueries.add(panel)
        controls.refresh()
        return QueryTask(session(), sql.orEmpty(), panel, this)
    }

    /** Runs every statement of the text, one after the other. */
    @ActionBinding(enabledFlag = "idle")
    fun executeScript() {
        statements = ScriptSplitter.split(connection.dbId, editor.getText())
        val text = editor.getText()
        var from = 0
        statementLines = statements.map { st ->
            val at = text.indexOf(st, from).takeIf { it >= 0 } ?: from
            from = at + st.length
            text.take(at).count { it == '\n' }
        }
        editor.document().clearHighlights()
        resultTabs.tabs.remove(1, resultTabs.tabs.size)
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
        get() = statements.getOrNull(scriptIndex)?.also { statementLine = statementLines.getOrElse(scriptIndex) { 0 } }.also { scriptIndex++ }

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

    /** A tab of its own for a statement of a script: its rows (or what it did), the row count and the time it took. */
    fun showStatementResult(statement: String, result: QueryResult, message: String, millis: Long) {
        val panel = RecordSource()
        if (!result.isUpdateOnly()) panel.showResult(result)
        panel.setSummary("$message, ${formatElapsed(millis)}")
        panel.showMessage(statement, MessageType.NO)
        val tab = Tab("${resultTabs.tabs.size}: " + TextUtils.abbreviate(statement.replace(Regex("\\s+"), " "), 30), panel)
        resultTabs.tabs.add(tab)
        resultTabs.selectionModel.select(tab)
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
    override fun getLeafId(): String = "Editor"
    override fun isFloatable(): Boolean = true
    override fun isClosable(): Boolean = true

    /** The code editor, locked while a statement of [insertJson] runs. */
    @JvmName("codeEditor")
    fun getEditor(): CodeEditor = editor

    /** Whether a statement is left to step to. */
    @Volatile
    var isRunning = false

    /** The steps made since stepping started. */
    var index = 0

    /** Runs the statement at the caret, then puts the caret on the next one. */
    @ActionBinding(enabledFlag = "idle")
    fun executeStep() = start(SqlExecutionTask(this, false))

    /** Runs the statements from the caret's on, one step after the other. */
    @ActionBinding(enabledFlag = "idle")
    fun executeSteps() = start(SqlExecutionTask(this, true))

    /** Stepping starts at the caret's statement, or ends and frees the editor's actions. */
    fun enterStepMode(stepping: Boolean) {
        if (stepping) {
            isRunning = editor.currentStatement() != null
            index = 0
            editor.document().clearHighlights()
        }
        idle = !stepping
        busy = stepping
        controls.refresh()
    }

    /** Puts the caret [count] statements on; past the last statement, stepping has nothing left. */
    fun moveStatement(count: Int) {
        index += count
        isRunning = editor.moveStatement(count)
    }

    fun finish() {
        idle = true
        busy = false
        controls.refresh()
    }

    private val parameterFields = LinkedHashMap<String, TextField>()
    private val executorChooser = ComboBox<QueryExecutor>()
    private val outputArea = TextArea().apply { isEditable = false }

    /** Asks the values of the parameters of the statement at the caret in a tab of their own, to run it with them. */
    @ActionBinding(enabledFlag = "idle")
    fun runWithParameters() {
        val sql = statementAtCaret() ?: return
        val session = session()
        session.setQuery(sql)
        executorChooser.items.setAll(session)
        executorChooser.value = session
        parameterFields.clear()
        val grid = GridPane().apply { hgap = 6.0; vgap = 4.0 }
        SqlParameterParser.parseParameters(sql).forEachIndexed { i, p ->
            val field = TextField(Preferences.get(p.key, ""))
            parameterFields[p.key] = field
            grid.addRow(i, javafx.scene.control.Label(p.key), field)
        }
        val run = javafx.scene.control.Button(controls.text("run")).apply { setOnAction { start(ExecuteTask(this@QueryEditor)) } }
        val pane = javafx.scene.layout.VBox(6.0, grid, javafx.scene.layout.HBox(6.0, executorChooser, run), outputArea)
        val tab = resultTabs.tabs.firstOrNull { it.text == controls.text("parameters") }
            ?: Tab(controls.text("parameters")).also { resultTabs.tabs.add(it) }
        tab.content = pane
        resultTabs.selectionModel.select(tab)
    }

    /** Runs the whole text as one insert (as of JSON rows) on a session of its own. */
    @ActionBinding(enabledFlag = "idle")
    fun insertJson() {
        resultTabs.selectionModel.select(0)
        start(QueryExecutionTask(this, editor.getText()))
    }

    var executing: Boolean
        get() = busy
        set(value) {
            busy = value
            idle = !value
        }

    /** The actions of the editor, refreshed when a run starts or ends. */
    val rx: MessageBundle get() = controls

    /** The insert's messages go to the result panel. */
    val messages: RecordSource get() = resultPanel

    fun getConnector(): Connector? = connection

    /** Another connection for the editor: its session ends, the next run starts one on the new connection. */
    fun setConnector(connector: Connector?) {
        connection = connector ?: return
        queryExecutor?.close()
        queryExecutor = null
    }
}

/** The connection of the project window, for an editor without one. */
fun Workspace2.obtainConnector(editor: QueryEditor): Connector? = connector

typealias SqlExecutionDialog = QueryEditor
typealias QueryPanel2 = QueryEditor
