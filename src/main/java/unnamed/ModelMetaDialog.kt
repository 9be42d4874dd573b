package unnamed

import com.alravia.dbschema.schema.Project
import com.alravia.dbschema.schema.store.ProjectLoader
import javafx.concurrent.Task
import javafx.scene.Scene
import javafx.stage.FileChooser
import java.io.File

/** The kinds of model file a new project is made from. */
enum class ModelMeta(val description: String, val pattern: String) {
    ModelMeta("Project models", "*.dbs")
}

/**
 * Makes a new project from a model file: the file's model opens in a new project window that is not
 * tied to the file (saving asks where). The chooser starts in the folder, on the file, given.
 */
class ModelMetaDialog(private val scene: Scene, private val directory: File?, private val file: File?, private val kind: ModelMeta) {
    private val bundle = MessageBundle(ModelMetaDialog::class, this)

    fun showDialog() {
        val chooser = FileChooser().apply {
            title = bundle.text("title")
            extensionFilters.add(FileChooser.ExtensionFilter(kind.description, kind.pattern))
            directory?.takeIf { it.isDirectory }?.let { initialDirectory = it }
            file?.let { initialFileName = it.name }
        }
        val chosen = chooser.showOpenDialog(scene.window) ?: return
        bundle.runTask(object : Task<Project>() {
            override fun call(): Project {
                updateMessage(bundle.getString("reading", chosen.name))
                return ProjectLoader.load(chosen)
            }

            override fun succeeded() {
                ProjectOpener(value).open(null, false)
            }
        })
    }
}
