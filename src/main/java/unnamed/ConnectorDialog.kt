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
import javafx.stage.Window

/**
 * Edits a connector: the driver (with its URL template as hint), host, port, database, user and password, or a
 * JDBC URL written by hand. Test connects once; OK keeps the connector and closes with it as the result.
 */
class ConnectorDialog(scene: Scene, private val connector: Connector) : BaseDialog(scene.window) {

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

    init {
        setResultConverter { if (it == ButtonType.OK) connector else null }
        listOf(hostField, portField, databaseField).forEach { f -> f.textProperty().addListener { _, _, _ -> showUrl() } }
        driverCombo.valueProperty().addListener { _, _, _ -> showUrl() }
        showUrl()
    }

    fun getConnector(): Connector = connector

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
        .addNode(testButton, "1,6,l,c")

    @ActionBinding
    fun testConnection() {
        writeFields()
        // not through rx.runTask: the task shows its own error, with the advice
        MessageBundle.executorService.submit(ConnectTestTask(this, false, null, connector))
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

    override fun apply(): DialogResult {
        writeFields()
        if (connector.customUrl.isNullOrBlank() && connector.driverUrl == null) return DialogResult.DO_NOT_CLOSE
        ConnectorManager.save()
        return DialogResult.CLOSE
    }
}

/** The window a dialog is shown over. */
fun ownerOf(dialog: Dialog<*>): Window? = dialog.owner

fun MessageBundle.showErrorMessage(owner: Window?, message: String) {
    Alert(Alert.AlertType.ERROR, message).apply {
        owner?.let { initOwner(it) }
        headerText = null
        dialogPane.stylesheets.addAll(ThemeManager.get().stylesheets())
    }.show()
}
