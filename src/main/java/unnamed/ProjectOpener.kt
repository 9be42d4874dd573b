package unnamed

import com.alravia.dbschema.schema.Project
import javafx.stage.Stage
import java.io.File

/**
 * Shows a project in a window of its own.
 */
class ProjectOpener(private val project: Project) {

    /**
     * The project file, when given, is where the project saves to; an SQL file's text is kept as a script of
     * the project, opened in an SQL editor once the window is connected (SQL > Connect...). The welcome window
     * steps back while a project window shows. Call on the FX thread.
     */
    fun open(file: File?, isSqlFile: Boolean): Workspace2 {
        if (file != null && !isSqlFile && FileKind.matches(file)) project.file = file
        val script = file?.takeIf { isSqlFile }?.let { project.createDiagram("Diagram").createScript(it.nameWithoutExtension).apply { text = it.readText() } }
        val stage = Stage()
        val workspace = Workspace2(stage, project)
        stage.show()
        // The diagrams the project file holds open with it.
        project.diagrams.forEach { workspace.openDiagram(it) }
        WindowManager.toggleMainWindow(true)
        script?.let { workspace.connect(); workspace.openScript(it) }
        MessageBundle.executorService.submit(UpdateCheckTask2(workspace))
        return workspace
    }
}
