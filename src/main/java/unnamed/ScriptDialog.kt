package unnamed

import groovy.lang.Binding
import groovy.sql.Sql
import javafx.application.Platform
import javafx.concurrent.Task
import javafx.scene.Node
import javafx.scene.control.ButtonBar
import javafx.scene.control.CheckBox
import javafx.scene.control.TextArea
import javafx.scene.layout.Priority
import javafx.scene.layout.VBox
import javafx.stage.Modality
import java.io.ByteArrayOutputStream
import java.io.PrintStream
import java.sql.SQLException

/**
 * A script to review before it runs. With a sync runner it is the SQL that commits the chosen
 * differences into the database: Run sends it through the runner, stopping at the first statement
 * that fails unless "ignore errors" is set. Without one it is a Groovy script (from the AI chat): Run
 * evaluates it in the program's script engine with `sql` (the project's connection), `project` and
 * `out` bound. What happened shows under the script.
 */
class ScriptDialog private constructor(
    private val workspace: Workspace2,
    private val script: String,
    private val runner: SyncRunner?,
) : BaseDialog(workspace.window, Modality.APPLICATION_MODAL) {

    /** The AI chat's review of a script it wrote. */
    constructor(chatPane: ChatPane, script: String) : this(chatPane.app.workspace, script, null)

    /** The review of the statements that commit [runner]'s differences into the workspace's database. */
    constructor(workspace: Workspace2, runner: SyncRunner, script: String) : this(workspace, script, runner)

    /** The script: the AI chat's Groovy, completed through the language server, or the SQL to review, read only. */
    val scriptArea = CodeEditor(if (runner == null) SyntaxLanguage.Groovy else SyntaxLanguage.SQL, runner != null).apply { setText(script) }
    val ignoreErrors = CheckBox()
    val log = TextArea()

    @Volatile
    private var running = false

    init {
        rx.registerFlag("idle") { !running }
    }

    override fun createContentPane(): Node {
        scriptArea.style = "-fx-font-family: monospace"
        log.isEditable = false
        log.prefRowCount = 6
        ignoreErrors.text = rx.text("ignoreErrors")
        ignoreErrors.isVisible = runner != null
        VBox.setVgrow(scriptArea, Priority.ALWAYS)
        return VBox(6.0, scriptArea, ignoreErrors, log).apply { setPrefSize(720.0, 480.0) }
    }

    override fun createButtons() {
        addActionButton("run")
        addCloseButton()
    }

    override fun apply(): DialogResult = DialogResult.CLOSE

    private fun say(text: String) = Platform.runLater { log.appendText(text + "\n") }

    @ActionBinding(enabledFlag = "idle")
    fun run(): Task<Unit> {
        running = true
        rx.refresh()
        val connector = checkNotNull(workspace.connector()) { workspace.messages().text("notConnected") }
        val ignore = ignoreErrors.isSelected
        val text = scriptArea.getText()
        return object : Task<Unit>() {
            override fun call() = connector.startEnvoy("Script").use { executor ->
                if (runner != null) {
                    executor.ignoreErrors = ignore
                    executor.listener = object : QueryExecutor.Listener {
                        override fun succeeded() = say(rx.text("done"))
                        override fun failed(e: SQLException) = say(connector.getPlainMessageAndAdvice(e))
                    }
                    runner.runSync(executor)
                } else {
                    val out = ByteArrayOutputStream()
                    val binding = Binding()
                    binding.setVariable("sql", Sql(executor.connection))
                    binding.setVariable("project", workspace.project())
                    binding.setVariable("out", PrintStream(out, true, Charsets.UTF_8))
                    val result = EngineProvider.getEngine().eval(binding, text)
                    say(out.toString(Charsets.UTF_8) + (result ?: ""))
                }
            }

            override fun succeeded() = finish()

            override fun failed() {
                // A failed statement was told through onError already.
                if (exception !is SQLException || runner == null) say(exception.message ?: exception.toString())
                finish()
            }
        }
    }

    private fun finish() {
        running = false
        rx.refresh()
        if (runner == null) workspace.refreshTree()
    }
}
