/*
 * A JavaFX Task that parses DDL text into a scratch project and compares it with the workspace
 * project. It then shows the resulting SyncPair in a modal diff dialog. call runs on a worker
 * thread, while succeeded and failed run on the FX thread. The status bar reads "Processing" from
 * construction until the dialog shows or the task fails.
 */
package unnamed

import com.alravia.dbschema.dbms.sync.engine.nodes.SyncPair
import com.alravia.dbschema.schema.Project
import com.alravia.dbschema.schema.SchemaMapping
import com.alravia.dbschema.sql.parser.DDLParser
import javafx.concurrent.Task

open class ClipboardDdlImportTask(
    private val workspace: Workspace2,
    private val animatedLabel: ChatPane,
    private val clipboardDdl: String,
) : Task<SyncPair>() {

    /** How the AI chat's sync button calls it. */
    constructor(chatPane: ChatPane, ddl: String, workspace: Workspace2) : this(workspace, chatPane, ddl)

    private val clipboardProject = Project("Clipboard", workspace.project().dbId)

    /**
     * Runs at construction, before the task is started.
     */
    init {
        animatedLabel.app.statusBar().isVisible = true
        animatedLabel.app.statusBar().messageLabel().text = "Processing"
    }

    /**
     * Open so subclasses can replace how the pair is built. Foreign keys are generated only after
     * all statements are parsed, and the filter then removes unwanted pairs before the result is
     * returned.
     */
    protected open fun buildSyncPair(): SyncPair {
        SyncPair(workspace.project(), clipboardProject).mergeInto(Side2.right, null)
        val parser = DDLParser(clipboardProject)
        parser.splitAndParse(clipboardDdl)
        parser.generateForeignKeys()
        val syncPair = SyncPair(workspace.project(), SchemaMapping(), clipboardProject)
        syncPair.removeIf(ClipboardSyncFilter())
        return syncPair
    }

    override fun succeeded() {
        val window = workspace.window
        // The task has already succeeded here, so get() returns call's result without blocking.
        val result = get()
        val bd = DiffPanel(
            workspace,
            window,
            result,
            false,
            ItemKind.script,
            title = "AI",
            modal = true,
        )
        // The status bar stays visible until the dialog actually shows.
        bd.setOnShowing { animatedLabel.app.statusBar().isVisible = false }
        bd.showDialog()
    }

    override fun failed() {
        animatedLabel.app.statusBar().isVisible = false
        workspace.messages().showError(animatedLabel.scene, exception)
    }

    public override fun call(): SyncPair = buildSyncPair()
}

typealias SyncTask = ClipboardDdlImportTask
