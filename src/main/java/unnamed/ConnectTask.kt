package unnamed

import com.alravia.dbschema.schema.Connector
import com.alravia.dbschema.schema.Project
import java.sql.SQLException
import javafx.concurrent.Task
import javafx.scene.Scene

/**
 * Connects and reverse engineers the database into the project, then shows it in its window. A failed
 * connect ends with the error message and the advice of the DBMS.
 */
class ConnectTask(val scene: Scene, val rx: MessageBundle, val project: Project, val connector: Connector) : Task<Project>() {

    override fun call(): Project {
        updateMessage("Connecting to ${connector.name}")
        try {
            connector.startEnvoy("Reverse Engineer").use { executor ->
                BaseSchemaImporter.forDbms(connector.dbId).importSchemas(object : ProgressMonitor(project, executor) {
                    override val isCancelled: Boolean get() = this@ConnectTask.isCancelled
                    override fun reportProgress(message: String) = updateMessage(message)
                })
            }
        } catch (e: SQLException) {
            throw SQLException(connector.getPlainMessageAndAdvice(e), e)
        }
        return project
    }

    /** The imported project opens in a window of its own. */
    override fun succeeded() {
        ProjectOpener(project).open(null, false).connector = connector
    }
}
