package unnamed

import com.alravia.dbschema.schema.Connector
import com.alravia.dbschema.schema.ConnectorManager
import javafx.scene.Scene
import javafx.scene.control.Alert
import javafx.scene.control.ButtonType
import javafx.scene.control.CheckBox
import javafx.scene.control.ComboBox
import javafx.scene.control.Dialog
import javafx.scene.control.PasswordField
import javafx.scene.control.TextField
import javafx.scene.layout.GridPane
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
    private val databaseField = TextField(connector.instance ?: "")
    private val userField = TextField(connector.userName ?: "")
    private val passwordField = PasswordField().apply { text = connector.password ?: "" }
    private val rememberBox = CheckBox().apply { isSelected = connector.isRememberPassword }
    private val urlField = TextField().apply { prefColumnCount = 40 }
    private val testButton = rx.createButton("testConnection")
    private val mappingButton = rx.createButton("schemaMapping").apply { isVisible = ownerScene is Workspace2 }

    init {
        setResultConverter { if (it == ButtonType.OK) connector else null }
        listOf(hostField, portField, databaseField).forEach { f -> f.textProperty().addListener { _, _, _ -> showUrl() } }
        driverCombo.valueProperty().addListener { _, _, _ -> showUrl() }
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
        connector.setInstance(databaseField.text.trim().ifEmpty { null })
        connector.userName = userField.text.trim().ifEmpty { null }
        connector.password = passwordField.text
        connector.isRememberPassword = rememberBox.isSelected
    }

    override fun createContentPane() = GridPane().withGridPadding(10.0).withGridGaps(10.0, 8.0).withColumns("-2,-1,-2,-2")
        .addNode(rx.createLabel("driver"), "0,0,r,c").addNode(driverCombo, "1,0,3,0,f,c")
        .addNode(rx.createLabel("host"), "0,1,r,c").addNode(hostField, "1,1,f,c")
        .addNode(rx.createLabel("port"), "2,1,r,c").addNode(portField.apply { prefColumnCount = 6 }, "3,1,l,c")
        .addNode(rx.createLabel("database"), "0,2,r,c").addNode(databaseField, "1,2,3,2,f,c")
        .addNode(rx.createLabel("user"), "0,3,r,c").addNode(userField, "1,3,3,3,f,c")
        .addNode(rx.createLabel("password"), "0,4,r,c").addNode(passwordField, "1,4,f,c")
        .addNode(rx.createLabel("rememberPassword"), "2,4,r,c").addNode(rememberBox, "3,4,l,c")
        .addNode(rx.createLabel("url"), "0,5,r,c").addNode(urlField, "1,5,3,5,f,c")
        .addNode(testButton, "1,6,l,c").addNode(mappingButton, "2,6,3,6,r,c")

    @ActionBinding
    fun testConnection() {
        writeFields()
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
        fun getScope(): LogWrapper = logger

        /** The project window the dialog connects, if it was opened from one. */
        @JvmStatic
        fun getWorkspace(dialog: ConnectorDialog): Scene? = dialog.ownerScene as? Workspace2

        /** The schema mapping matters when connecting a project that is open already. */
        @JvmStatic
        fun isMappingEditable(dialog: ConnectorDialog): Boolean = getWorkspace(dialog) != null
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
            initOwner(dialogPane.scene.window)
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

    override fun apply(): DialogResult {
        writeFields()
        if (connector.customUrl.isNullOrBlank() && connector.driverUrl == null) return DialogResult.DO_NOT_CLOSE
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
