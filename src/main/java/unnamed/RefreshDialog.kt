/*
 * Reads the listed schemas again from the project's database on a daemon thread and shows what
 * changed. Refresh starts a task and binds the progress label to its messages. The "idle" flag,
 * refreshed whenever the task starts or stops, keeps Refresh disabled while a task runs. The task
 * reports back through unitsRefreshed, which fills the list and redraws the workspace's unit tree.
 */
package unnamed

import com.alravia.dbschema.schema.Schema
import javafx.scene.control.Label
import javafx.scene.control.ListView
import javafx.scene.layout.VBox

/**
 * Refresh from Database: reads the schemas again from the project's database and adds the tables created
 * there meanwhile; the list shows what was added.
 */
class RefreshDialog(private val workspace: Workspace2, private val schemas: List<Schema>) : BaseDialog(workspace.window), UnitsOwner {

    private val lines = ListView<String>()
    private val progress = Label()
    private var task: RefreshTaskBase? = null

    init {
        // True before the first refresh and after each task ends.
        rx.registerFlag("idle") { task?.isRunning != true }
    }

    override fun createContentPane() = VBox(8.0,
        Label(rx.getString("schemas.text", schemas.joinToString { it.name })), progress, lines).apply { prefWidth = 480.0 }

    override fun createButtons() {
        addActionButton("refresh")
        addCloseButton()
    }

    @ActionBinding(enabledFlag = "idle")
    fun refresh() {
        headerText = null
        val connector = checkNotNull(workspace.connector)
        // With nothing selected in the workspace all the dialog's schemas are read; otherwise the
        // selected-units task runs.
        val task = if (getSelection().isEmpty()) ListRefreshTask(schemas, this, connector.startEnvoy("Refresh"))
            else SelectedUnitsRefreshTask(schemas.toSet(), this, connector.startEnvoy("Refresh"))
        this.task = task
        progress.textProperty().bind(task.messageProperty())
        // Re-evaluating the flag on each running change enables Refresh again when the task ends.
        task.runningProperty().addListener { _, _, _ -> rx.refresh() }
        Thread(task, "Refresh from Database").apply { isDaemon = true }.start()
    }

    override fun getRefreshHandler() = UnitsOwner.RefreshLines(lines.items)

    override fun getProject() = workspace.getProject()

    override fun getSelection() = workspace.getSelectedUnits()

    override fun unitsRefreshed(units: Collection<*>) {
        val changes = task?.changes.orEmpty()
        // An empty change list shows the "noChanges" text instead.
        lines.items.setAll(changes.ifEmpty { listOf(rx.text("noChanges")) })
        workspace.getUnitTree().refresh()
    }

    override fun apply(): DialogResult = DialogResult.CLOSE
}
