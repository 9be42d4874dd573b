package unnamed

import javafx.stage.FileChooser
import javafx.stage.Window
import java.io.File
import java.util.Optional

/** A file to open: a SQL script, or a project file. */
class OpenRequest(val name: String, val file: File, val isSqlFile: Boolean)

/**
 * Chooses a SQL script (openSql) or a project file to open, starting in the given folder.
 */
class FileChooserDialog(private val owner: Window?, private val directory: File?, private val openSql: Boolean) {

    /** The chosen file; empty when the choice is cancelled. */
    fun showDialog(): Optional<OpenRequest> {
        val chooser = FileChooser().apply {
            extensionFilters.add(if (openSql) FileChooser.ExtensionFilter("SQL scripts", "*.sql") else FileChooser.ExtensionFilter("Projects", "*.dbs"))
            extensionFilters.add(FileChooser.ExtensionFilter("All files", "*.*"))
            directory?.takeIf { it.isDirectory }?.let { initialDirectory = it }
        }
        return Optional.ofNullable(chooser.showOpenDialog(owner)).map { OpenRequest(it.nameWithoutExtension, it, openSql) }
    }
}
