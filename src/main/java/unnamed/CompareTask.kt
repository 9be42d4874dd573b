package unnamed

import com.alravia.dbschema.dbms.Dbms
import com.alravia.dbschema.diagram.model.TreeSelection
import com.alravia.dbschema.schema.Project
import javafx.concurrent.Task
import javafx.scene.control.ButtonType

/**
 * Compares the project with its database: reads the database's schemas of the project through the
 * program's reverse engineering (each project schema read under the name the connection's mapping gives it,
 * and paired with it), then shows the differences. The ones chosen for the project are
 * merged by the diff panel; the ones chosen for the database are shown as a script for review and
 * committed through a SyncRunner.
 */
class CompareTask(private val workspace: Workspace2) : Task<SyncRunner>(), TaskOwner, RefreshOwner {

    private val project = workspace.project()
    private val connector = checkNotNull(workspace.connector()) { workspace.messages().text("notConnected") }
    val database = Project(connector.name, project.dbId)

    /** The script keeps the DBMS's choice of schema-prefixed table names. */
    override val prefixTableWithSchema: Boolean get() = Dbms.get(project.dbId).prefixTableWithSchema.isEnabled()

    public override fun call(): SyncRunner {
        updateMessage("Reading ${connector.name}")
        connector.startEnvoy("Compare").use { executor ->
            val monitor = CancellableSelectionTask(this, database, TreeSelection(project.schemas), executor)
            BaseSchemaImporter(connector.dbId).importSchemas(monitor, monitor.schemaNames().orEmpty().map { connector.mapping.get(it) ?: it })
        }
        return SyncRunner(project, database, null, false, connector.mapping)
    }

    override fun showProgress(message: String) = updateMessage(message)

    override fun onCompleted(result: Project, details: String) = updateMessage(details)

    override fun succeeded() {
        val pair = value
        if (pair.childrenPairs.isEmpty()) return workspace.messages().showMessage(workspace, "noDifferences")
        if (DiffPanel(workspace, workspace.window, pair, true, ItemKind.script, connector.name, true).showDialog() != ButtonType.OK) return
        toDatabase(pair)?.let { workspace.messages().runTask(scriptTask(it)) }
    }

    /** Generates the script of the runner's differences, then shows it for review; Run there commits them. */
    fun scriptTask(runner: SyncRunner): ScriptGenerateTask =
        ScriptGenerateTask(TreeSelection(emptyList()), Dbms.get(project.dbId), this, workspace, project, false, false, false, false, null).apply {
            differences = runner
            setOnSucceeded { ScriptDialog(workspace, runner, value).showDialog() }
        }

    /**
     * The differences chosen for the database, as a runner with the database on the left and the project
     * on the right, so that committing into the right side makes the database like the project. Null
     * when none is chosen.
     */
    fun toDatabase(pair: SyncRunner): SyncRunner? {
        val chosen = pair.allDifferences().filter { it.action == DiffAction.toRight }
        if (chosen.isEmpty()) return null
        return SyncRunner(database, project, null, false, connector.mapping).apply {
            removeIf { d -> chosen.none { it.javaClass == d.javaClass && it.pair.left === d.pair.right && it.pair.right === d.pair.left } }
        }
    }
}
