/*
 * Wraps the JavaFX FileChooser to pick one file to open, one file to save, or several files to
 * open. Both public methods build a chooser through createChooser, show it on the scene's window,
 * then pass the result to saveWorkDir. saveWorkDir stores the chosen file's parent under the
 * "FILECHOOSER:workdir" preference, and later calls use that value as their default starting
 * directory, falling back to AppEnvironment.cwd. Save results may also gain an extension from
 * resolveSaveFile.
 */
package unnamed

import java.io.File
import javafx.scene.Scene
import javafx.stage.FileChooser
import javafx.stage.FileChooser.ExtensionFilter

object FileDialogs {

    private val logger = LogWrapper(org.apache.logging.log4j.LogManager.getLogger(FileDialogs::class.java))

    /**
     * A null file (dialog cancelled) or a file with no parent leaves the stored directory
     * unchanged; a failed write is logged and swallowed so the dialog result is still returned.
     */
    private fun saveWorkDir(file: File?) {

        if (file == null) return

        val parentDir = file.parent ?: return

        try {
            PreferenceStore["FILECHOOSER:workdir"] = parentDir
        } catch (t: Throwable) {
            logger.d(t)
        }
    }

    // Appends the first filter's extension unless the file already carries a known one.
    private fun resolveSaveFile(file: File, kind: FileKind): File {
        if (FileKind.matches(file)) {
            return file
        }

        val ext = kind.extension

        // The first kind's extension decides the result: with "*" the file comes back unchanged;
        // with "csv", a chosen "report" becomes "<absolute path>/report.csv".
        return if (ext == "*") file
        else File("${file.absolutePath}.$ext")
    }

    private fun createChooser(
        title: String,
        filter: Array<FileKind>,
        initialDirectory: File?,
        initialFileName: String?
    ): FileChooser {

        val chooser = FileChooser()

        chooser.title = title
        // A missing or non-directory path becomes null, which leaves the starting folder to the
        // chooser's own default.
        chooser.initialDirectory = initialDirectory?.takeIf { it.isDirectory }
        chooser.initialFileName = initialFileName

        chooser.extensionFilters.addAll(
            filter.map {
                ExtensionFilter(
                    it.description,
                    it.extensions
                )
            }
        )

        // The first filter is preselected; an empty filter array leaves none selected.
        chooser.selectedExtensionFilter =
            chooser.extensionFilters.firstOrNull()

        return chooser
    }

    /**
     * The default initialDirectory is evaluated on each call, so it picks up the directory stored
     * by the previous dialog.
     */
    fun showFileDialog(
        scene: Scene,
        title: String = "Choose File",
        mode: FileChooserMode = FileChooserMode.open,
        filter: Array<FileKind>,
        initialDirectory: File? = File(
            PreferenceStore[
                    "FILECHOOSER:workdir",
                    AppEnvironment.cwd.toString()
            ]
        ),
        initialFileName: String? = null
    ): File? {

        val fileChooser = createChooser(
            title,
            filter,
            initialDirectory,
            initialFileName
        )

        val file = when (mode) {
            FileChooserMode.open ->
                fileChooser.showOpenDialog(scene.window)

            FileChooserMode.save -> {
                val selected =
                    fileChooser.showSaveDialog(scene.window)

                selected?.let {
                    // Save mode needs a non-empty filter array, because first() throws on an empty
                    // one.
                    resolveSaveFile(it, filter.first())
                }
            }
        }

        saveWorkDir(file)

        return file
    }

    fun showOpenMultiple(
        scene: Scene,
        title: String = "Choose Files",
        filter: Array<FileKind>,
        initialDirectory: File? = File(
            PreferenceStore[
                    "FILECHOOSER:workdir",
                    AppEnvironment.cwd.toString()
            ]
        ),
        initialFileName: String? = null
    ): List<File> {

        val fileChooser = createChooser(
            title,
            filter,
            initialDirectory,
            initialFileName
        )

        // A cancelled dialog returns null, which becomes an empty list here.
        val results =
            fileChooser.showOpenMultipleDialog(scene.window)
                ?: emptyList()

        // Only the first selected file's parent directory is remembered.
        saveWorkDir(results.firstOrNull())

        return results
    }
}
