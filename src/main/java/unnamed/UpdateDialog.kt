/*
 * Shows a window-modal dialog that lists one row per DriverVersions item, with columns for the
 * database id and the local, server and backup versions. Construction builds the table, registers
 * three flags that read the table's rows or selection, then runs DriverTask with the dialog. Each
 * action method hands the dialog to a task and is bound to one of those flags. apply does no work,
 * so closing the dialog ends it.
 */
package unnamed

import com.alravia.dbschema.dbms.Dbms
import javafx.beans.InvalidationListener
import javafx.concurrent.Task
import javafx.scene.Node
import javafx.scene.control.Label
import javafx.scene.control.SelectionMode
import javafx.scene.control.TableColumn
import javafx.scene.control.TableView
import javafx.scene.layout.HBox
import javafx.scene.layout.Priority
import javafx.scene.layout.VBox
import javafx.stage.Modality
import javafx.stage.Window
import javafx.util.Callback
import org.apache.logging.log4j.LogManager

public class UpdateDialog(window: Window, newUpdatesAvailable: Boolean = false) : ResultDialog(window, Modality.WINDOW_MODAL){
    /**
     * The first column shows the row's dbId; the other three come from the column factories below.
     */
    val table = rx.buildTableView<DriverVersions> {
        addColumn("columns.database") { getDatabaseName(it as DriverVersions) }
        addColumnFactory { createLocalVersionColumn() }
        addColumnFactory { createServerVersionColumn() }
        addColumnFactory { createBackupVersionColumn() }
        addConfigurer { view ->
            view.placeholder = Label("No data")
            view.columnResizePolicy = TableView.CONSTRAINED_RESIZE_POLICY_ALL_COLUMNS
            view.selectionModel.selectionMode = SelectionMode.MULTIPLE
            // The invalidation listener fires on any change to the selected rows and calls
            // rx.refresh; the canUpdate and canRestoreBackup flags read the selection whenever
            // they are evaluated.
            view.selectionModel.selectedItems.addListener(InvalidationListener { rx.refresh() })
        }
    }

    init{
        if( newUpdatesAvailable ){
            setHeaderText( rx.getMessage("newUpdatesAvailable.text") )
        }
        // With an empty table, any returns false, so the flag is false until some row has
        // hasNewerServerVersion; with rows [false, true] it is true.
        rx.registerFlag("canUpdateAll") {
            table.items.any { it.hasNewerServerVersion }
        }
        rx.registerFlag("canUpdate") {
            table.selectionModel.selectedItems.any { it.hasNewerServerVersion }
        }
        rx.registerFlag("canRestoreBackup") {
            table.selectionModel.selectedItems.any { it.hasUsableBackup }
        }
        // The task is started only after the flags are registered.
        rx.runTask( DriverTask(this) )
    }

    override fun createContentPane(): Node {
        // The preferred size is 850 by 400; ALWAYS vertical growth gives the table all extra
        // height in the VBox, while the button bar keeps its own height.
        table.setPrefSize(850.0, 400.0)
        VBox.setVgrow(table, Priority.ALWAYS)
        return VBox().withVBoxSpacing(0.0).addPaneNodes(table, createButtonBar())
    }

    private fun createButtonBar(): Node {
        return HBox().withSpacing(7.0).addNodes(
            rx.createButton("updateSelected"),
            rx.createButton("ignoreAll"),
            rx.createButton("ignoreSelected"),
            rx.createButton("restoreBackup")
        )
    }

    override fun createButtons() {
        addActionButton("updateAll")
        // LEFT places this button apart from updateAll and Close in the dialog's button bar.
        addActionButton("executeStartupActions", javafx.scene.control.ButtonBar.ButtonData.LEFT)
        addCloseButton()
    }

    /**
     * Always returns CLOSE; the changes are made by the action tasks.
     */
    override fun apply(): DialogResult {
        return DialogResult.CLOSE
    }

    private fun getDatabaseName(driver: DriverVersions): String{
        return driver.dbId
    }

    /**
     * updateAll and ignoreAll share canUpdateAll, and updateSelected and ignoreSelected share
     * canUpdate, so each pair is enabled under the same condition.
     */
    @ActionBinding("canUpdateAll")
    public fun updateAll(): Task<*>{
        return DownloadDriversTask(this)
    }

    @ActionBinding("canUpdate")
    public fun updateSelected(): Task<*> {
        return DriverDownloadTask2(this)
    }

    @ActionBinding("canRestoreBackup")
    public fun restoreBackup(): Task<*> {
        return RestoreDriversTask(this)
    }

    @ActionBinding("canUpdate")
    public fun ignoreSelected(): Task<*> {
       return IgnoreSelectedTask(this)
    }

    @ActionBinding("canUpdateAll")
    public fun ignoreAll(): Task<*> {
       return IgnoreAllTask(this)
    }

    /**
     * Rows without a server version are skipped. Otherwise that version is stored as the one to
     * ignore for the database; the preference store saves it at once.
     */
    internal fun ignoreVersion(driver: DriverVersions ) {
        if( driver.serverVersion != null) {
            val dbms = Dbms.getDbms(driver.dbId)
            // The version is stored as its string form.
            dbms.driverVersionToIgnore.setValue(driver.serverVersion.toString())
        }
    }

    /**
     * Unlike the other actions, this binding names no flag.
     */
    @ActionBinding
    public fun executeStartupActions(): Task<*> {
        return StartupActionsTask(this)
    }

    private fun createLocalVersionColumn(): TableColumn<DriverVersions?, DriverVersions?> {
        // Row type and cell value type are both DriverVersions?, so each cell gets the whole row
        // item and RestartStatusCell decides what to show.
        val column = TableColumn<DriverVersions?, DriverVersions?>(rx.getText("columns.localVersion.text")).bindCellValues()
        // The factory ignores the column argument and makes a new cell on each call.
        column.cellFactory = Callback {
            RestartStatusCell()
        }
        return column
    }

    private fun createServerVersionColumn(): TableColumn<DriverVersions?, DriverVersions?> {
        val column = TableColumn<DriverVersions?, DriverVersions?>(rx.getText("columns.serverVersion.text")).bindCellValues()
        column.cellFactory = Callback {
            SyncExistsCell()
        }

        return column
    }

    private fun createBackupVersionColumn(): TableColumn<DriverVersions?, DriverVersions?> {
        val column = TableColumn<DriverVersions?, DriverVersions?>(rx.getText("columns.backupVersion.text")).bindCellValues()
        column.cellFactory = Callback {
            BackupVersionCell()
        }
        return column
    }

    internal companion object {
        /**
         * One logger in the companion object serves every dialog instance.
         */
        val logger = LogWrapper(LogManager.getLogger(UpdateDialog::class.java.name))
    }
}
