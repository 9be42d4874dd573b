/*
 * A JavaFX dialog that registers the product licence through one of three methods chosen by radio
 * buttons: an account login email, a licence key pasted or loaded from a file, or an on-premise
 * floating licence server given by host and port. Changing the selected radio brings the matching
 * pane to the front of a StackPane and updates the email prompt. The register action checks the
 * email, then hands off to the chosen method, which either returns a Task for background work or
 * returns null after showing an error or finishing at once. Results are written to
 * LicenseSettings. refreshLicenseInfo re-reads the current licence into the info label, and
 * rx.refresh re-evaluates the enable flags. In trial mode only the account method is usable, and
 * the radios and info row are left out of the layout.
 */
package unnamed

import com.sanctionco.jmail.JMail
import com.alravia.dbschema.sys.licensing.api_clients.activation.model.ActivationResponse
import com.alravia.dbschema.sys.licensing.api_clients.activation.model.ErrorActivationResponse
import com.alravia.dbschema.sys.licensing.api_clients.activation.model.SuccessActivationResponse
import java.io.IOException
import javafx.beans.InvalidationListener
import javafx.beans.Observable
import javafx.beans.value.ObservableValue
import javafx.concurrent.Task
import javafx.geometry.Pos
import javafx.scene.Node
import javafx.scene.Scene
import javafx.scene.control.ButtonBar
import javafx.scene.control.Label
import javafx.scene.control.RadioButton
import javafx.scene.control.TextArea
import javafx.scene.control.TextField
import javafx.stage.FileChooser
import javafx.scene.control.ChoiceDialog
import javafx.scene.control.Toggle
import javafx.scene.control.ToggleGroup
import javafx.scene.input.Clipboard
import javafx.scene.input.ClipboardContent
import javafx.scene.layout.GridPane
import javafx.scene.layout.HBox
import javafx.scene.layout.StackPane
import javafx.scene.layout.VBox
import org.apache.logging.log4j.LogManager

/**
 * The trial flag sets the header text, disables the key and server radios, shortens the layout and
 * switches the purchase URL.
 */
class LicenseRegistrationDialog(
    private val scene: Scene,
    private val trial: Boolean = false
) : BaseDialog(scene.window) {

    companion object {
        /**
         * Inside the companion, javaClass is the companion's own class, so stripping "$Companion"
         * makes log entries carry the outer dialog's class name.
         */
        private val log = LogWrapper(LogManager.getLogger(javaClass.name.replace("\$Companion", "")))

        internal val logger: LogWrapper get() = log

        fun getScene2(dialog: LicenseRegistrationDialog): Scene = sceneOf(dialog)

        /**
         * This gives code outside the class a way to run the private refreshLicenseInfo, for
         * example after a background task ends.
         */
        fun refresh(dialog: LicenseRegistrationDialog) = dialog.refreshLicenseInfo()

        private fun noMethodSelectedMessage(): String =
            "no registration method selected; this shouldn't happen"

        private fun licenseMismatchMessage(license: License): String =
            "license is not compatible with build or is not active licenseKeyId=[${license.id}], customerEmail=[${license.customerEmail}]"

        private fun parseFailureMessage(): String =
            "failed to parse license key"

        private fun registeringLogMessage(
            dialog: LicenseRegistrationDialog,
            license: License
        ): String {
            // The licence id and customer email fill the placeholders of a localized message, so
            // the info log line follows the resource bundle.
            return dialog.rx.getString(
                "registeringLicenseLog.text",
                license.id,
                license.customerEmail
            )
        }
    }

    /**
     * Kotlin runs initializers in declaration order, so this block runs before the widget
     * properties below exist; it only touches base-class state.
     */
    init {
        when {
            trial -> headerText = rx.text("startTrialLabel")
        }
    }

    // Widgets
    private val accountRadio = RadioButton(rx.text("radioAccount")).apply { isSelected = true }
    private val licenseKeyRadio = RadioButton(rx.text("radioLicenseKey"))
    private val flsRadio = RadioButton(rx.text("radioFLS"))
    /**
     * The group makes the three methods mutually exclusive, and accountRadio starts selected so
     * the group has a selection from the start.
     */
    private val toggleGroup = ToggleGroup().apply { toggles.addAll(accountRadio, licenseKeyRadio, flsRadio) }
    private val licenseField = TextArea().growVertically()
    private val emailField = TextField()
    private val hostField = TextField()
    private val portField = TextField()
    private val serverHostLabel = rx.label("serverHostLabel")
    private val serverPortLabel = rx.label("serverPortLabel")
    private val licenseInfoLabel = Label("").apply { styleClass.addAll("font-italic", "text-muted") }

    // Panes
    private val accountPane = VBox()
    private val licenseKeyPane = VBox()
    private val flsPane = GridPane()

    init {
        // Any edit to the key text, typed or loaded from a file, calls rx.refresh so enable flags
        // tied to the dialog state are evaluated again.
        licenseField.textProperty().addListener(InvalidationListener(this::refreshOnInvalidation))
        emailField.text = LicenseSettings.email.getValue()
        hostField.text = LicenseSettings.flsHost.getValue()
        portField.text = LicenseSettings.flsPort.getValue()
        // These flags are the enabledFlag names in the @ActionBinding annotations below, so
        // customerArea, unregister and downloadLicense are enabled only when the account is
        // registered, and sendAccountLoginEmail only when it is not.
        rx.registerFlag("flagIsRegisteredInDbSchemaAccount", ::isRegistered)
        rx.registerFlag("flagIsNotRegisteredInDbSchemaAccount") { !isRegistered() }
        // The listener is attached before the saved method is selected below, so choosing the key
        // or server radio fires onToggleChanged. Reselecting accountRadio fires no change, which
        // is why updatePromptText is also called directly.
        toggleGroup.selectedToggleProperty().addListener(this::onToggleChanged)
        updatePromptText()
        when {
            trial -> {
                accountRadio.isSelected = true
                licenseKeyRadio.isDisable = true
                flsRadio.isDisable = true
            }
            else -> when (LicenseServices.registration().getRegistrationMethod()) {
                // NONE means nothing has been registered yet, so it falls back to the account
                // method.
                LicenseMode.NONE, LicenseMode.ACCOUNT -> accountRadio.isSelected = true
                LicenseMode.LICENSE_KEY -> licenseKeyRadio.isSelected = true
                LicenseMode.ON_PREMISE_FLS -> flsRadio.isSelected = true
            }
        }
        refreshLicenseInfo()
    }

    private fun updatePromptText() {
        // Trial mode takes priority over the selected radio. A selection outside the three radios
        // gets an empty prompt.
        val prompt = when {
            trial -> rx.text("emailField.promptText.text.startTrial")
            else -> when (toggleGroup.selectedToggle) {
                accountRadio -> rx.text("emailField.promptText.text.account")
                licenseKeyRadio -> rx.text("emailField.promptText.text.key")
                flsRadio -> rx.text("emailField.promptText.text.fls")
                else -> ""
            }
        }
        emailField.promptText = prompt
    }

    fun showPaneFor(toggle: Toggle) {
        // toFront moves the pane to the top of its StackPane, so only the selected method's pane
        // is visible. Any other toggle leaves the order unchanged.
        when (toggle) {
            accountRadio -> accountPane.toFront()
            licenseKeyRadio -> licenseKeyPane.toFront()
            flsRadio -> flsPane.toFront()
            else -> {}
        }
    }

    override fun createContentPane(): Node {

        // account pane
        accountPane.addStyles("background-fx-base").withVBoxSpacing().withVBoxPadding().withAlignment(Pos.CENTER).apply {
            // In trial mode the account pane shows only a label. Otherwise it offers the download
            // link and the customer area and unregister buttons.
            if (trial) { addVBoxChild(rx.label("startTrialLabel")) }
            else { addPaneNodes(rx.createHyperlink("downloadLicense"), rx.createButton("customerArea"), rx.createButton("unregister")) }
        }

        // license key pane
        licenseKeyPane.addStyles("background-fx-base").withVBoxSpacing().withAlignment(Pos.CENTER).addPaneNodes(licenseField, rx.createButton("loadFromFile"))

        // fls pane
        flsPane.addStyles("background-fx-base").apply { hgap = 10.0; vgap = 10.0; alignment = Pos.CENTER }
            .apply { addRow(0, serverHostLabel, hostField); addRow(1, serverPortLabel, portField) }

        // content
        val content = StackPane().apply {
            children.addAll(accountPane, licenseKeyPane, flsPane)
            // This runs after the three panes are added, because toFront only reorders a node that
            // is already in its parent.
            showPaneFor(toggleGroup.selectedToggle)
        }
        val icons = HBox().withAlignment(Pos.CENTER).withSpacing().addNodes(licenseInfoLabel, rx.createHyperlink("copyLicenseInfoToClipboard"))
        val radios = HBox().withUniformPadding().withAlignment(Pos.CENTER).withSpacing().addNodes(accountRadio, licenseKeyRadio, flsRadio)
        val email = HBox().withSpacing().withAlignment(Pos.CENTER).addNodes(rx.label("emailLabel"), emailField.growHorizontally())

        return VBox().withVBoxSpacing().withVBoxPadding().also {
            when {
                // The trial layout leaves out the licence info row and the radios, so the user
                // cannot switch methods.
                trial -> it.addPaneNodes(email, content.growVertically())
                else -> it.addPaneNodes(icons, radios, email, content.growVertically())
            }
        }
    }

    override fun createButtons() {
        addActionButton("register")
        addActionButton("purchase", ButtonBar.ButtonData.LEFT)
        addActionButton("contactSupport", ButtonBar.ButtonData.HELP)
        addCancelButton()
    }

    /**
     * Apply does no work of its own and just reports that the dialog should close.
     */
    @ActionBinding override fun apply(): DialogResult = DialogResult.CLOSE

    private fun showError(key: String) = rx.showError(sceneOf(this), key)

    /**
     * Every method first needs a non-blank email that JMail accepts. A returned Task does the
     * background work; null means the action failed or finished at once. If the account is already
     * registered, register only closes the dialog.
     */
    @ActionBinding fun register(): Task<*>? {
        val email = emailField.text?.trim()
        if (email.isNullOrBlank()) { showError("fillEmail"); return null }
        if (!JMail.isValid(email)) { showError("invalidEmail"); return null }
        return when {
            accountRadio.isSelected -> when (LicenseSettings.isAccountRegistered()) {
                false -> sendAccountLoginEmail()
                true -> { close(); null }
            }
            licenseKeyRadio.isSelected -> when {
                licenseField.text.isNullOrBlank() -> { showError("fillFields"); null }
                else -> registerLicenseKey()
            }
            flsRadio.isSelected -> registerFls()
            else -> { log.error { noMethodSelectedMessage() }; null }
        }
    }

    /**
     * The returns inside the also block leave the whole function because the lambda is inlined.
     * The catch covers both parser and validator failures.
     */
    private fun registerLicenseKey(): Task<*>? {
        val key = licenseField.text.trim()
        val parsed = try {
            LicenseServices.parser().resolve(key).also {
                // Floating keys are rejected here; the server option is the path for floating
                // licences.
                if (it is FloatingLicenseKey) { showError("registerFloatingKeyNotAllowed"); return null }
                if (!LicenseServices.validator().isUsable(it)) {
                    log.error { licenseMismatchMessage(it) }
                    showError(rx.getString("renewExpiredLicense.text", it.id))
                    return null
                }
            }
        } catch (e: Exception) {
            log.error(e) { parseFailureMessage() }
            showError("invalidLicense")
            return null
        }
        // A key that needs no online activation is registered at once, so there is no background
        // task to return.
        if (!parsed.needsOnlineActivation()) { activateLicense(parsed, key); return null }
        // The two callbacks send the activation outcome back to this dialog: a server response to
        // handleActivationResponse and a thrown error to handleActivationError.
        return ActivationTask(key, parsed, LicenseSettings.profileId.getRequiredValue(), emailField.text.trim(),
            { handleActivationResponse(parsed, key, it) },
            { handleActivationError(parsed, key, it) }
        )
    }

    private fun registerFls(): Task<*>? {
        val flsHost = hostField.text
        return when {
            // Both the host and the port must be non-blank before any setting is written.
            flsHost.isNullOrBlank() || portField.text.isNullOrBlank() -> { showError("fillFlsFields"); null }
            else -> {
                LicenseSettings.registrationMethod.setValue("ON_PREMISE_FLS")
                LicenseSettings.flsHost.setValue(flsHost)
                LicenseSettings.flsPort.setValue(portField.text)
                LicenseSettings.email.setValue(emailField.text)
                // The stored host is read back and compared with the field to detect a save that
                // did not persist, and no task starts in that case.
                if (hostField.text != LicenseSettings.flsHost.getValue()) { showError("saveFailed"); return null }
                RegisterTask(this)
            }
        }
    }

    private fun refreshLicenseInfo() {
        val current = LicenseInfo.findLicense()
        val desc = when {
            // An outdated-build notice takes priority over the normal licence description.
            current != null && LicenseServices.isBuildOutdated(current) ->
                rx.getString("renewOutdatedBuild", current.id)
            else -> "Current License:\n${LicenseInfo.describeLicense()}"
        }
        licenseInfoLabel.text = desc
        // Once the account is registered, the email is locked to it and cannot be edited.
        emailField.isDisable = LicenseSettings.isAccountRegistered()
        rx.refresh()
    }

    @ActionBinding fun purchase() {
        // Trial users are sent to a different purchase page than other users.
        BrowserLauncher.openUrl(scene, when { trial -> PurchaseUrls.trialPurchaseUrl() else -> PurchaseUrls.purchaseUrl() })
    }

    @ActionBinding(enabledFlag = "flagIsRegisteredInDbSchemaAccount") fun customerArea() {
        BrowserLauncher.openUrl(scene, CustomerAreaUrls.customerAreaUrl())
    }

    @ActionBinding fun contactSupport() {
        ContactSupportDialog(sceneOf(this).window).showDialog()
    }

    @ActionBinding(enabledFlag = "flagIsNotRegisteredInDbSchemaAccount") fun sendAccountLoginEmail(): Task<*>? {
        val email = emailField.text?.trim()
        // Unlike register, this action shows a message instead of an error for a blank email, and
        // moves focus to the email field.
        if (email.isNullOrBlank()) { rx.showMessage(dialogPane.scene, "fillEmail"); emailField.requestFocus(); return null }
        // The email is saved before LoginTask starts, so it is kept even if the login fails.
        LicenseSettings.email.setValue(email)
        return LoginTask(this, email)
    }

    @ActionBinding(enabledFlag = "flagIsRegisteredInDbSchemaAccount") fun unregister() {
        // The label and flags are refreshed after the dialog call returns, so they show any change
        // from unregistering.
        UnregisterDialog(scene).showDialog()
        refreshLicenseInfo()
    }

    @ActionBinding fun copyLicenseInfoToClipboard() {
        when {
            // A blank label is not copied, so the clipboard and notification are left alone.
            licenseInfoLabel.text.isBlank() -> return
            else -> {
                Clipboard.getSystemClipboard().setContent(ClipboardContent().also { it.putString(licenseInfoLabel.text) })
                rx.showNotification(dialogPane.scene, "contentCopiedToClipboard")
            }
        }
    }

    @ActionBinding(enabledFlag = "flagIsRegisteredInDbSchemaAccount") fun downloadLicense(): Task<*> = FetchLicenseTask(this)

    @ActionBinding fun loadFromFile() {
        val selected = FileChooser().apply { title = "Choose File"; extensionFilters.add(FileChooser.ExtensionFilter("Text", "*.txt")) }.showOpenDialog(sceneOf(this).window)
        if (selected != null) {
            val chunks = arrayListOf<String>()
            val markers = arrayListOf<Int>()
            val buffer = StringBuilder()
            try {
                // Non-empty trimmed lines are kept, each ending in a newline. A line starting with
                // "#### END ####" is kept too, then closes the current chunk, and its 1-based
                // chunk number goes into markers. Example: two keys, each ending in that marker,
                // give two chunks and markers [1, 2].
                selected.useLines(Charsets.UTF_8) { lines ->
                    lines.forEach {
                        val trimmed = it.trim()
                        when {
                            trimmed.isEmpty() -> {}
                            else -> buffer.append(trimmed).append("\n")
                        }
                        if (trimmed.startsWith("#### END ####")) {
                            chunks.add(buffer.toString())
                            buffer.delete(0, buffer.length)
                            markers.add(chunks.size)
                        }
                    }
                }
                // Text after the last marker, or a file with no markers, becomes a chunk of its
                // own.
                if (buffer.isNotEmpty()) chunks.add(buffer.toString())
                when {
                    // When there are several chunks, the user picks a seat number from markers,
                    // with 1 as the default.
                    chunks.size > 1 -> ChoiceDialog(1, markers).let { dialog ->
                        dialog.headerText = rx.text("chooseSeatDialog")
                        dialog.showAndWait().ifPresent { selectSeat(chunks, it) }
                    }
                    // A single chunk goes straight into the field, and the text listener then
                    // refreshes the flags.
                    chunks.size == 1 -> licenseField.text = chunks[0]
                    else -> { /* no license */ }
                }
            } catch (e: IOException) { rx.showError(sceneOf(this), e) }
        }
    }

    // bindings
    private fun refreshOnInvalidation(@Suppress("UNUSED_PARAMETER") obs: Observable) {
        // The observable is ignored; any change just makes the dialog evaluate its flags again.
        rx.refresh()
    }

    /**
     * This backs both registration flags, so they always agree with the stored account state.
     */
    private fun isRegistered() = LicenseSettings.isAccountRegistered()

    private fun onToggleChanged(@Suppress("UNUSED_PARAMETER") obs: ObservableValue<out Toggle>,
                                @Suppress("UNUSED_PARAMETER") old: Toggle?,
                                value: Toggle?
    ) {
        // The non-null assertion relies on a toggle staying selected; clicking a selected radio
        // button in a group does not deselect it.
        showPaneFor(value!!)
        updatePromptText()
        rx.refresh()
    }

    /**
     * The cast holds only because this is called from the ErrorActivationResponse branch of
     * handleActivationResponse.
     */
    private fun errorMessageOf(it: ActivationResponse) = (it as ErrorActivationResponse).errorCode.toString()

    private fun handleActivationResponse(
        license: License,
        key: String,
        response: ActivationResponse
    ) {
        // A success response registers the key. An error response logs the server's error code and
        // shows it to the user. Any other response type is ignored.
        when (response) {
            is SuccessActivationResponse -> activateLicense(license, key)
            is ErrorActivationResponse -> { log.error { errorMessageOf(response) }; rx.showMessage(dialogPane.scene, response.errorCode.toString()) }
        }
    }

    private fun handleActivationError(
        license: License,
        key: String,
        error: Throwable
    ) {
        // The full throwable is logged, then the user is shown the activation failure along with
        // the error.
        log.error(error)
        // The key stays unregistered until the activation server confirms it.
        rx.showError(sceneOf(this), "activationFailed", error)
    }

    // helpers
    private fun activateLicense(value: License, key: String) {
        // Both the offline path and a successful online activation end here. The key is stored in
        // the licence holder, LICENSE_KEY becomes the saved method with the current email, and the
        // dialog closes.
        log.info { registeringLogMessage(this, value) }
        LicenseInfo.getLicenseHolder().licenseRegistered2(key)
        LicenseSettings.registrationMethod.setValue("LICENSE_KEY")
        LicenseSettings.email.setValue(emailField.text.trim())
        rx.showMessage(dialogPane.scene, "registrationSucceed")
        close()
    }

    private fun selectSeat(licenses: List<String>, it: Int) {
        // The seat number is 1-based, as stored in markers, so seat 2 picks chunks[1].
        licenseField.text = licenses[it-1]
    }
}
