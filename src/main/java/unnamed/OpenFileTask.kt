package unnamed

import com.alravia.dbschema.schema.Project
import com.alravia.dbschema.schema.store.ProjectLoader
import javafx.concurrent.Task
import javafx.scene.Scene
import java.io.File

/**
 * Reads a project file in the background, then shows it and adds it to the recent files. A failure
 * is reported by the bundle that runs the task.
 */
class OpenFileTask(private val owner: Scene, private val file: File) : Task<Project>() {

    override fun call(): Project {
        updateMessage("Opening ${file.name}...")
        return ProjectLoader.load(file)
    }

    override fun succeeded() {
        BrowserLauncher.history().add(file)
        ProjectOpener(value).open(file, false)
    }
}
