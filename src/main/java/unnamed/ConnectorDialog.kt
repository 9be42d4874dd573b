package unnamed

import com.alravia.dbschema.dbms.Dbms
import com.alravia.dbschema.schema.Connector
import com.alravia.dbschema.schema.ConnectorManager
import javafx.scene.Scene
import javafx.scene.control.Alert
import javafx.scene.control.ButtonType
import javafx.scene.control.CheckBox
import javafx.scene.control.ComboBox
import javafx.scene.control.PasswordField
import javafx.scene.control.Dialog
import javafx.scene.control.TextField
import javafx.scene.layout.GridPane
import javafx.scene.layout.HBox
import javafx.scene.layout.Priority
import javafx.scene.control.ButtonBar
import javafx.stage.FileChooser
import java.nio.file.Files
import java.nio.file.StandardCopyOption

/**
 * Edits a connector: the driver (with its URL template as hint), host, port, database, user and password, or a
 * JDBC URL written by hand. Test connects once; OK keeps the connector, connects and closes with it as the result.
 */
class ConnectorDialog(private val ownerScene: Scene, val connector: Connector) : BaseDialog(ownerScene.window) {

    /** The choice in the driver list that lets the JDBC URL be written by hand. */
    private val editManually = Any()

    private val driverCombo = ComboBox<Any>().apply {
        items.setAll(DriverTypes.getOrCreate(connector.dbId).getEffectiveDrivers() + editManually)
        setCellFactory { ConnectionHintCell(this@ConnectorDialog, false) }
        buttonCell = ConnectionHintCell(this@ConnectorDialog, true)
        value = if (!connector.customUrl.isNullOrBlank()) editManually else connector.driverUrl
        maxWidth = Double.MAX_VALUE
    }
    val hostField = TextField(connector.host ?: "localhost").apply { onKeyReleased = HostFieldKeyHandler(this@ConnectorDialog) }
    private val portField = TextField(if (connector.port > 0) connector.port.toString() else "")
    /** The database and the URL parameters: each a text field or a drop-down, as the driver and the DBMS want. */
    private val fields = createFields(connector, { rx.createLabel(it) }, { EditableComboField(this, it) })
    /** The parameter whose drop-down opens again once its values are loaded. */
    private var pendingParam: ParamScope? = null
    /** Set while the dialog itself opens a drop-down, so that opening it starts no lookup. */
    private var pending = false
    /** The parameter whose drop-down is open and lists values of the server or driver. */
    var activeParam: ParamScope? = null
    val isIgnoringChanges get() = pending
    val isParamActive get() = activeParam != null
    private val userField = TextField(connector.userName ?: "")
    private val passwordField = PasswordBar().apply { password = connector.password ?: "" }
    private val rememberBox = CheckBox().apply { isSelected = connector.isRememberPassword }
    private val urlField = TextField().apply { prefColumnCount = 40 }
    /** The SSH tunnel to the database host; its fields show while the box is checked. */
    private val sshBox = CheckBox().apply { isSelected = connector.isSshEnable }
    private val sshHostField = TextField(connector.sshHost ?: "")
    private val sshPortField = TextField(connector.sshPort.toString()).apply { prefColumnCount = 6 }
    private val sshUserField = TextField(connector.sshUser ?: "")
    private val sshPasswordField = PasswordField().apply { text = connector.sshPassword ?: "" }
    private val testButton = rx.createButton("testConnection")
    private val mappingButton = rx.createButton("schemaMapping").apply { isVisible = ownerScene is Workspace2 }

    init {
        setResultConverter { if (it == ButtonType.OK) connector else null }
        fields.loadValues(Dbms.get(connector.dbId))
        fields.valueField(ParamScope.db).setCellFactory { DatabaseNameListCell(this) }
        (listOf(hostField, portField) + fields.map { it.textField }).forEach { f -> f.textProperty().addListener { _, _, _ -> showUrl() } }
        fields.forEach { f -> f.valueField.valueProperty().addListener { _, _, _ -> showUrl() } }
        driverCombo.valueProperty().addListener { _, _, _ -> showFields(); showUrl() }
        showFields()
        showUrl()
    }

    /** The URL of the driver template with the fields filled, or the one written by hand. */
    private fun showUrl() {
        val manual = driverCombo.value === editManually
        urlField.isEditable = manual
        if (!manual) {
            writeFields()
            urlField.text = try { connector.url } catch (e: Exception) { "" }
        } else if (urlField.text.isNullOrBlank()) {
            urlField.text = connector.customUrl ?: ""
        }
    }

    /**
     * Shows, for the driver, the database field as a text field or drop-down and the rows of the URL parameters
     * it has, with the driver's labels.
     */
    private fun showFields() {
        val driver = driverCombo.value as? DriverDefinition
        val dbms = Dbms.get(connector.dbId)
        var flags = 0
        if (driver != null) {
            if (driver.url.contains("<db>")) flags = if (dbms.getParamSource(ParamScope.db) == ListSourceType.USER_INPUT) 16 else 32
            flags = fields.applyParamFlags(flags, driver, dbms)
            fields.updateLabels(driver)
        }
        fields.applyVisibilityFlags(flags)
        fields.updateDatabaseLabelFor(driver, flags, driver?.instanceLabel?.removeSuffix("?"))
        dialogPane.scene?.window?.sizeToScene()
    }

    /** Stores the value of a parameter's field; while its drop-down is open, its values are looked up. */
    fun setParamValue(param: ParamScope, value: String?) {
        writeFields()
        connector.setUrlParam(param, value)
        if (activeParam == param) {
            pendingParam = param
            runConnectTask(ConnectAndSelectTask(this, param, value, connector))
        }
    }

    /** Copies the fields into the connector. */
    private fun writeFields() {
        val driver = driverCombo.value as? DriverDefinition
        connector.customUrl = if (driver == null) urlField.text.trim() else null
        if (driver != null) {
            connector.setDriverDesc(driver.description)
            connector.driverJarClassName = driver.driverClass
        }
        connector.host = hostField.text.trim()
        connector.port = portField.text.trim().toIntOrNull() ?: 0
        fields.anyChanged()
        connector.userName = userField.text.trim().ifEmpty { null }
        connector.password = passwordField.password
        connector.isRememberPassword = rememberBox.isSelected
        connector.isSshEnable = sshBox.isSelected
        connector.sshHost = sshHostField.text.trim().ifEmpty { null }
        connector.sshPort = sshPortField.text.trim().toIntOrNull() ?: 22
        connector.sshUser = sshUserField.text.trim().ifEmpty { null }
        connector.sshPassword = sshPasswordField.text
    }

    override fun createContentPane(): GridPane {
        val grid = GridPane().withGridPadding(10.0).withGridGaps(10.0, 8.0).withColumns("-2,-1,-2,-2")
            .addNode(rx.createLabel("driver"), "0,0,r,c").addNode(driverCombo, "1,0,3,0,f,c")
            .addNode(rx.createLabel("host"), "0,1,r,c").addNode(hostField, "1,1,f,c")
            .addNode(rx.createLabel("port"), "2,1,r,c").addNode(portField.apply { prefColumnCount = 6 }, "3,1,l,c")
        // a hidden field takes no room: the rows of parameters the driver lacks fold away
        fields.forEachIndexed { i, f ->
            listOf(f.label, f.textField, f.valueField).forEach { it.managedProperty().bind(it.visibleProperty()) }
            grid.addNode(f.label, "0,${2 + i},r,c").addNode(HBox(f.textField, f.valueField).apply {
                HBox.setHgrow(f.textField, Priority.ALWAYS); HBox.setHgrow(f.valueField, Priority.ALWAYS)
                managedProperty().bind(f.label.visibleProperty()) }, "1,${2 + i},3,${2 + i},f,c")
        }
        val row = 2 + fields.size
        return grid.addNode(rx.createLabel("user"), "0,$row,r,c").addNode(userField, "1,$row,3,$row,f,c")
            .addNode(rx.createLabel("password"), "0,${row + 1},r,c").addNode(passwordField, "1,${row + 1},f,c")
            .addNode(rx.createLabel("rememberPassword"), "2,${row + 1},r,c").addNode(rememberBox, "3,${row + 1},l,c")
            .addNode(rx.createLabel("url"), "0,${row + 2},r,c").addNode(urlField, "1,${row + 2},3,${row + 2},f,c")
            .addNode(rx.createLabel("sshEnable"), "0,${row + 3},r,c").addNode(sshBox, "1,${row + 3},l,c")
            .addNode(sshRow(rx.createLabel("sshHost")), "0,${row + 4},r,c").addNode(sshRow(sshHostField), "1,${row + 4},f,c")
            .addNode(sshRow(rx.createLabel("port")), "2,${row + 4},r,c").addNode(sshRow(sshPortField), "3,${row + 4},l,c")
            .addNode(sshRow(rx.createLabel("sshUser")), "0,${row + 5},r,c").addNode(sshRow(sshUserField), "1,${row + 5},3,${row + 5},f,c")
            .addNode(sshRow(rx.createLabel("sshPassword")), "0,${row + 6},r,c").addNode(sshRow(sshPasswordField), "1,${row + 6},f,c")
            .addNode(testButton, "1,${row + 7},l,c").addNode(mappingButton, "2,${row + 7},3,${row + 7},r,c")
    }

    /** A node of the SSH settings: shown, and taking room, while the SSH box is checked. */
    private fun <T : javafx.scene.Node> sshRow(node: T): T = node.apply {
        visibleProperty().bind(sshBox.selectedProperty())
        managedProperty().bind(sshBox.selectedProperty())
        sshBox.selectedProperty().addListener { _, _, _ -> dialogPane.scene?.window?.sizeToScene() }
    }

    @ActionBinding
    fun testConnection() {
        writeFields()
        if (hostRefused()) return
        runConnectTask(ConnectTestTask(this, false, null, connector))
    }

    /** Connects, then edits which database schema each schema of the project window stands for. */
    @ActionBinding
    fun schemaMapping() {
        writeFields()
        runConnectTask(ConnectSceneTask(this, ownerScene, connector))
    }

    /** Not through rx.runTask: a connect task shows its own error, with the advice. */
    private fun runConnectTask(task: ConnectBaseTask) {
        MessageBundle.executorService.submit(task)
    }

    fun setBusy(busy: Boolean) {
        dialogPane.content?.isDisable = busy
        dialogPane.lookupButton(ButtonType.OK)?.isDisable = busy
    }

    /** The error of a failed connect, with the advice of the DBMS. */
    fun showError(e: Throwable) {
        val owner = dialogPane.scene.window
        Alert(Alert.AlertType.ERROR, connector.getPlainMessageAndAdvice(e)).apply {
            initOwner(owner)
            headerText = rx.text("connectFailed")
            dialogPane.stylesheets.addAll(ThemeManager.get().stylesheets())
        }.show()
    }

    companion object {
        val logger = LogWrapper(org.apache.logging.log4j.LogManager.getLogger(ConnectorDialog::class.java))

        @JvmStatic
        fun getLog(): LogWrapper = logger

        /** The project window the dialog connects, if it was opened from one. */
        @JvmStatic
        fun getWorkspace(dialog: ConnectorDialog): Scene? = dialog.ownerScene as? Workspace2

        /** The schema mapping matters when connecting a project that is open already. */
        @JvmStatic
        fun isMappingEditable(dialog: ConnectorDialog): Boolean = getWorkspace(dialog) != null

        @JvmStatic
        fun getFields(dialog: ConnectorDialog): List<ConnectionField> = dialog.fields

        @JvmStatic
        fun getPendingParam(dialog: ConnectorDialog): ParamScope? = dialog.pendingParam

        @JvmStatic
        fun setPendingParam(dialog: ConnectorDialog, param: ParamScope?) { dialog.pendingParam = param }

        @JvmStatic
        fun setPending(dialog: ConnectorDialog, pending: Boolean) { dialog.pending = pending }

        /** Ends a lookup of values: the dialog takes input again. */
        @JvmStatic
        fun setIdle(dialog: ConnectorDialog, idle: Boolean) = dialog.setBusy(!idle)

        /** A database the server keeps for itself (the DBMS's systemDatabases). */
        @JvmStatic
        fun isSystemDatabase(dialog: ConnectorDialog, name: String): Boolean =
            Dbms.get(dialog.connector.dbId).systemDatabases.value()?.split(',')?.any { it.trim().equals(name, true) } == true
    }

    /** The error of the key, e.g. a hint on a failed download. */
    fun showError(key: String) {
        rx.showErrorMessage(ownerOf(this), rx.text(key))
    }

    /**
     * Asks what to do next: YES, NO, APPLY (the texts in `<key>.yes`, `.no`, `.apply`) or CANCEL. The arguments fill
     * the :1, :2... of the question.
     */
    fun showOptionsDialog(key: String, vararg arguments: String?): ButtonType {
        val buttons = listOf(ButtonBar.ButtonData.YES, ButtonBar.ButtonData.NO, ButtonBar.ButtonData.APPLY)
            .map { ButtonType(rx.text("$key.${it.name.lowercase()}"), it) } + ButtonType.CANCEL
        return Alert(Alert.AlertType.CONFIRMATION, rx.getString(key, *arguments.map { it ?: "" }.toTypedArray()), *buttons.toTypedArray()).apply {
            initOwner(this@ConnectorDialog.dialogPane.scene.window)
            headerText = null
        }.showAndWait().orElse(ButtonType.CANCEL)
    }

    /** Uses the driver jars of the type as they are now in the driver folders. */
    fun selectDriver(dbId: String) {
        DriverTypes.getOrCreate(dbId).reload()
        if (driverCombo.value === editManually) driverCombo.value = connector.driverUrl
    }

    /** Copies a driver jar the user picks into the driver folder of the connector's type. */
    fun addDriver() {
        val file = FileChooser().apply { extensionFilters.add(FileChooser.ExtensionFilter("JDBC driver", "*.jar")) }
            .showOpenDialog(dialogPane.scene.window) ?: return
        val dir = Files.createDirectories(AppPaths.driverDir(connector.dbId))
        Files.copy(file.toPath(), dir.resolve(file.name), StandardCopyOption.REPLACE_EXISTING)
        selectDriver(connector.dbId)
    }

    /** Shows what is wrong with the host of a driver's URL (HostValidator); true where something is. */
    private fun hostRefused(): Boolean {
        if (connector.customUrl != null) return false
        val error = HostValidator.validateHostInput(connector.host, HostKind.of(connector.dbId)) ?: return false
        rx.showErrorMessage(ownerOf(this), error)
        return true
    }

    override fun apply(): DialogResult {
        writeFields()
        if (connector.customUrl.isNullOrBlank() && connector.driverUrl == null || hostRefused()) return DialogResult.DO_NOT_CLOSE
        ConnectorManager.save()
        // the task closes the dialog once the connection works
        runConnectTask(ConnectAndShowTask(this, connector, false))
        return DialogResult.DO_NOT_CLOSE
    }
}

/** The scene a dialog is shown over. */
fun ownerOf(dialog: Dialog<*>): Scene? = dialog.owner?.scene

fun MessageBundle.showErrorMessage(owner: Scene?, message: String) {
    Alert(Alert.AlertType.ERROR, message).apply {
        owner?.window?.let { initOwner(it) }
        headerText = null
        dialogPane.stylesheets.addAll(ThemeManager.get().stylesheets())
    }.show()
}
