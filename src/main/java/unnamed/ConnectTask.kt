package unnamed

import com.alravia.dbschema.diagram.model.TreeSelection
import com.alravia.dbschema.schema.Connector
import com.alravia.dbschema.schema.Project
import java.sql.SQLException
import javafx.concurrent.Task
import javafx.scene.Scene

/**
 * Connects and reverse engineers the database into the project (its schemas; on a DBMS whose schemas are its
 * databases, the database chosen), then shows it in its window. A failed
 * connect ends with the error message and the advice of the DBMS.
 */
class ConnectTask(val scene: Scene, val rx: MessageBundle, val project: Project, val connector: Connector) : Task<Project>(), ImportOwner {

    public override fun call(): Project {
        updateMessage("Connecting to ${connector.name}")
        try {
            connector.startEnvoy("Reverse Engineer").use { executor ->
                // where the DBMS calls a database a schema (catalogs), the database connected to is the one read
                val names = executor.connection.catalog?.takeUnless { executor.metaData.supportsSchemasInTableDefinitions() }?.let { listOf(it) }
                BaseSchemaImporter.forDbms(connector.dbId).importSchemas(CancellableTask(TreeSelection(emptyList()), this, project, executor), names)
            }
        } catch (e: SQLException) {
            throw SQLException(connector.getPlainMessageAndAdvice(e), e)
        }
        return project
    }

    override fun showProgress(message: String) = updateMessage(message)

    /** The last message says what was read. */
    override fun onCompleted(result: Project, details: String) = updateMessage(details)

    /** The imported project opens in a window of its own. */
    override fun succeeded() {
        ProjectOpener(project).open(null, false).connector = connector
    }
}
