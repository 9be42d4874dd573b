package unnamed

import java.io.IOException
import javafx.scene.Scene
import org.apache.logging.log4j.LogManager

abstract class FileSaveAction(private val parent: Workspace2, private val view: TableView2, private val format: ExportFormat) {
    private val helper = MessageBundle(FileSaveAction::class, this)
    /**
     * Asks for the file, submits the rows and runs afterSave; called once the action is built.
     */
    fun save() {
        val owner: Scene = parent
        val file = FileDialogs.showFileDialog(
            owner,
            "Save result to file",
            FileChooserMode.save,
            arrayOf(format.getFileType()),
        )
        // A cancelled dialog returns null, so nothing is submitted.
        if (file != null) {
            try {
                view.submit(ExportRequest(format, file))
                afterSave()
            } catch (e: IOException) {
                LOGGER.d(e)
                helper.showError(owner, e.localizedMessage, e)
            }
        }
    }

    /** Called once the chosen file has been submitted for saving. */
    abstract fun afterSave()

    companion object {
        private val LOGGER: LogWrapper = LogWrapper(LogManager.getLogger(FileSaveAction::class.java.name))
    }
}
