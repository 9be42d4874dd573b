/*
 * Runs one file import as a JavaFX Task. The static choose gathers the file and target table on
 * the calling thread. call then does the import in the background and returns its statistics, and
 * succeeded reports them.
 */
package unnamed

import com.alravia.dbschema.schema.Connector
import javafx.concurrent.Task
import javafx.scene.control.Alert
import javafx.scene.control.ChoiceDialog
import javafx.stage.FileChooser
import java.io.File

/**
 * Imports a CSV or Excel file, its first line naming the columns, into a table of the project window's
 * connection through ImportJob.
 */
class ImportDataTask(private val workspace: Workspace2, private val connector: Connector, private val file: File, private val table: String) : Task<RecordConsumer.Statistics>() {

    override fun call(): RecordConsumer.Statistics {
        updateMessage("Import ${file.name} into $table")
        // Any extension that starts with "xls" in any case, so both xls and xlsx, goes to the
        // Excel loader. All others, including txt, are read as CSV in UTF-8 with the default CSV
        // preset.
        val loader = if (file.extension.startsWith("xls", ignoreCase = true)) ExcelLoader(file, true, 0)
            else CsvLoader(true, CsvFormat.getDefaultPreset().format, file, "UTF-8")
        // use closes the session whether the import finishes or throws.
        return connector.startEnvoy("Import").use { ImportJob(it, table, loader, LoadOptions()).run() }
    }

    override fun succeeded() {
        // Runs on the FX thread after call has returned, and value holds that call's statistics.
        Alert(Alert.AlertType.INFORMATION, workspace.messages().getString("imported.text", value.succeeded.toString(), table, value.failed.toString())).apply {
            initOwner(workspace.window)
            headerText = null
        }.show()
    }

    companion object {
        /** The file, then the table of the database; null when either choice is cancelled. */
        @JvmStatic
        fun choose(workspace: Workspace2, connector: Connector): ImportDataTask? {
            val file = FileChooser().apply { extensionFilters.add(FileChooser.ExtensionFilter("CSV and Excel files", "*.csv", "*.txt", "*.xlsx", "*.xls")) }
                .showOpenDialog(workspace.window) ?: return null
            // Lists the database's tables through JDBC metadata, each qualified by its schema, or
            // by its catalog when the schema is null. The session closes before the choice dialog
            // shows.
            val tables = connector.startEnvoy("Import").use { executor ->
                executor.metaData.getTables(null, null, "%", arrayOf("TABLE")).use { rs ->
                    generateSequence { if (rs.next()) (rs.getString("TABLE_SCHEM") ?: rs.getString("TABLE_CAT")) + "." + rs.getString("TABLE_NAME") else null }.toList()
                }
            }
            // Preselects the first table; with no tables, nothing is preselected.
            val table = ChoiceDialog(tables.firstOrNull(), tables).apply {
                initOwner(workspace.window)
                headerText = workspace.messages().text("importTable")
            }.showAndWait().orElse(null) ?: return null
            return ImportDataTask(workspace, connector, file, table)
        }
    }
}
