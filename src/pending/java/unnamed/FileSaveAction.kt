package unnamed

import java.io.IOException
import javafx.scene.Scene
import org.apache.logging.log4j.LogManager

abstract class FileSaveAction(parent: Workspace2, view: TableView2, format: ExportFormat) {
    private val helper = MessageBundle(FileSaveAction::class, this)
    /**
     * afterSave runs inside this constructor, before subclass properties are initialized.
     */
    init {
        val owner = parent as Scene
        val file = FileDialogs.showFileDialog(
            owner,
            "Save result to file",
            DialogMode.save,
            format.getFileType(),
        )
        // A cancelled dialog returns null, so nothing is submitted.
        if (file != null) {
            try {
                view.submit(ExportRequest(format, file))
                afterSave()
            } catch (e: IOException) {
                LOGGER.d(e)
                helper.showError(owner, e)
            }
        }
    }

    /** Called once the chosen file has been submitted for saving. */
    abstract fun afterSave()

    companion object {
        private val LOGGER: LogWrapper = LogWrapper(LogManager.getLogger(FileSaveAction::class.java.name))
    }
}
