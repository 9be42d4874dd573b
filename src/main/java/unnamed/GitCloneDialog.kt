/*
 * Asks for a repository URL and a parent folder, then clones the repository on a background task
 * and opens a project found in the clone. apply works out the clone's folder from the URL and
 * closes the dialog at once. The task's succeeded step runs only after the clone has finished, and
 * it searches that folder for project files.
 */
package unnamed

import javafx.concurrent.Task
import javafx.scene.control.TextField
import javafx.scene.layout.GridPane
import javafx.stage.DirectoryChooser
import javafx.stage.Window
import org.eclipse.jgit.api.Git
import java.io.File

/**
 * Clones a git repository of projects into a local folder.
 */
class GitCloneDialog(owner: Window?) : BaseDialog(owner) {
    private val urlField = TextField().apply { prefColumnCount = 40 }
    /**
     * The default parent folder is "git" under the application root, and the clone goes into a
     * subfolder of it.
     */
    private val folderField = TextField(AppPaths.root().resolve("git").toString())

    /**
     * The columns are preferred, fill and preferred in size. The URL field's cell "1,0,2,0,f,c"
     * spans columns 1 to 2.
     */
    override fun createContentPane() = GridPane().withGridPadding(10.0).withGridGaps(10.0, 10.0).withColumns("-2,-1,-2")
        .addNode(rx.createLabel("url"), "0,0,r,c").addNode(urlField, "1,0,2,0,f,c")
        .addNode(rx.createLabel("folder"), "0,1,r,c").addNode(folderField, "1,1,f,c").addNode(rx.createButton("chooseFolder"), "2,1,l,c")

    @ActionBinding
    fun chooseFolder() {
        // A cancelled chooser returns null, so the field keeps its text.
        DirectoryChooser().showDialog(dialogPane.scene.window)?.let { folderField.text = it.absolutePath }
    }

    /**
     * Starts the clone into a new folder named after the repository; then the clone's project file opens (one of
     * several is chosen in the clone's folder).
     */
    override fun apply(): DialogResult {
        val url = urlField.text.trim()
        // An empty URL keeps the dialog open.
        if (url.isEmpty()) return DialogResult.DO_NOT_CLOSE
        // The folder name is the URL's last path segment: "a/b/repo.git/" loses its trailing
        // slash, keeps "repo.git", then drops ".git" to give "repo".
        val target = File(folderField.text.trim(), url.trimEnd('/').substringAfterLast('/').removeSuffix(".git"))
        rx.runTask(object : Task<Unit>() {
            override fun call() {
                updateMessage(rx.getString("cloning", url))
                Git.cloneRepository().setURI(url).setDirectory(target).call().close()
            }

            override fun succeeded() {
                val projects = target.walk().filter { it.extension == FileKind.PROJECT.extension }.toList()
                if (projects.isEmpty()) return rx.showMessage(owner.scene, "noProject")
                // A single project file opens directly. Several bring up an open dialog that
                // starts in the clone, and cancelling that dialog opens nothing.
                val file = projects.singleOrNull() ?: FileDialogs.showFileDialog(owner.scene, rx.text("chooseProject"), FileChooserMode.open, arrayOf(FileKind.PROJECT), target) ?: return
                rx.runTask(OpenFileTask(owner.scene, file))
            }
        })
        return DialogResult.CLOSE
    }
}
