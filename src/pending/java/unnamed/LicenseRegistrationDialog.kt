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

class LicenseRegistrationDialog(
    private val scene: Scene,
    private val trial: Boolean = false
) : ResultDialog(scene.window) {

    companion object {
        private val log = LazyLogger(LogManager.getLogger(javaClass.name.replace("\$Companion", "")))

        private fun noMethodSelectedMessage(): String =
            "no registration method selected; this shouldn't happen"

        private fun licenseMismatchMessage(license: License): String =
            "license is not compatible with build or is not active licenseKeyId=[${license.licenseKeyId}], customerEmail=[${license.customerEmail}]"

        private fun parseFailureMessage(): String =
            "failed to parse license key"

        private fun registeringLogMessage(
            dialog: LicenseRegistrationDialog,
            license: License
        ): String {
            return dialog.rx.text(
                "registeringLicenseLog.text",
                license.licenseKeyId,
                license.customerEmail
            )
        }
    }

    init {
        when {
            trial -> { rx.useVariant("startTrial"); setDialogTitleAndHeader() }
        }
    }

    // Widgets
    private val accountRadio = rx.createRadioButton("radioAccount", true)
    private val licenseKeyRadio = rx.radioButton("radioLicenseKey")
    private val flsRadio = rx.radioButton("radioFLS")
    private val toggleGroup = ToggleGroup().apply { toggles.addAll(accountRadio, licenseKeyRadio, flsRadio) }
    private val licenseField = rx.textArea("licenseField").apply { vgrow() }
    private val emailField = rx.textField("emailField")
    private val hostField = rx.textField("hostField")
    private val portField = rx.textField("portField")
    private val serverHostLabel = rx.label("serverHostLabel")
    private val serverPortLabel = rx.label("serverPortLabel")
    private val licenseInfoLabel = TextLabel("", false).apply { styleClass.addAll("font-italic", "text-muted") }

    // Panes
    private val accountPane = VBox()
    private val licenseKeyPane = VBox()
    private val flsPane = GridPane()

    init {
        licenseField.textProperty().addListener(InvalidationListener(this::refreshOnInvalidation))
        emailField.text = DfLicense.email().get()
        hostField.text = DfLicense.flsHost().get()
        portField.text = DfLicense.flsPort().get()
        rx.registerFlag("flagIsRegisteredInDbSchemaAccount", ::isRegistered)
        toggleGroup.selectedToggleProperty().addListener(this::onToggleChanged)
        updatePromptText()
        when {
            trial -> {
                accountRadio.isSelected = true
                licenseKeyRadio.isDisable = true
                flsRadio.isDisable = true
                rx.useVariant("startTrial")
            }
            else -> when (LicenseServices.registration().method()) {
                LicenseMode.NONE, LicenseMode.ACCOUNT -> accountRadio.isSelected = true
                LicenseMode.LICENSE_KEY -> licenseKeyRadio.isSelected = true
                LicenseMode.ON_PREMISE_FLS -> flsRadio.isSelected = true
            }
        }
        refreshLicenseInfo()
    }

    private fun updatePromptText() {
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
        when (toggle) {
            accountRadio -> accountPane.toFront()
            licenseKeyRadio -> licenseKeyPane.toFront()
            flsRadio -> flsPane.toFront()
            else -> {}
        }
    }

    override fun createContentPane(): Node {

        // account pane
        accountPane.withStyle("background-fx-base").withPadding().alignedAt(Pos.CENTER).apply {
            if (trial) { addChild(rx.label("startTrialLabel")) }
            else { addChildren(rx.hyperlink("downloadLicense"), rx.button("customerArea"), rx.button("unregister")) }
        }

        // license key pane
        licenseKeyPane.withStyle("background-fx-base").withSpacing().alignedAt(Pos.CENTER).addChildren(licenseField, rx.button("loadFromFile"))

        // fls pane
        flsPane.withStyle("background-fx-base").withGaps().withColumns(-2, -2)
            .place(serverHostLabel, "0,0,r,c")
            .place(hostField, "1,0,f,c")
            .place(serverPortLabel, "0,1,r,c")
            .place(portField, "1,1,f,c")

        // content
        val content = StackPane().apply {
            children.addAll(accountPane, licenseKeyPane, flsPane)
            showPaneFor(toggleGroup.selectedToggle)
        }
        val icons = HBox().alignTo(Pos.CENTER).spaced().withChildren(licenseInfoLabel, rx.hyperlink("copyLicenseInfoToClipboard"))
        val radios = HBox().withInsets().alignTo(Pos.CENTER).withChildren(accountRadio, licenseKeyRadio, flsRadio)
        val email = HBox().spaced().alignTo(Pos.CENTER).withChildren(rx.label("emailLabel"), emailField.hgrow())

        return VBox().withPadding().also {
            when {
                trial -> it.addChildren(email, content.vgrow())
                else -> it.addChildren(icons, radios, email, content.vgrow())
            }
        }
    }

    override fun createButtons() {
        addActionButton("register")
        addHelpButton("licensing.html")
        addActionButton("purchase", ButtonBar.ButtonData.LEFT)
        addCancelButton()
    }

    @ActionBinding override fun apply(): DialogResult = DialogResult.CLOSE

    @ActionBinding fun register(): Task<*>? {
        val email = emailField.text?.trim()
        if (email.isNullOrBlank()) { showError("fillEmail"); return null }
        if (!JMail.isValid(email)) { showError("invalidEmail"); return null }
        return when {
            accountRadio.isSelected -> when (DfLicense.isRegistered()) {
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

    private fun registerLicenseKey(): Task<*>? {
        val key = licenseField.text.trim()
        val parsed = try {
            LicenseServices.parser().parse(key).also {
                if (it is FloatingLicenseKey) { showError(rx.text("registerFloatingKeyNotAllowed.text", RegistrationMessages.floatingKeyInfo())); return null }
                if (!LicenseServices.validator().isValid(it)) {
                    log.error { licenseMismatchMessage(it) }
                    showError(rx.text("renewExpiredLicense.text", LicenseFormatter.format(it.licenseKeyId)))
                    return null
                }
            }
        } catch (e: Exception) {
            log.error(e) { parseFailureMessage() }
            showError(rx.text("invalidLicense.text"))
            return null
        }
        if (!parsed.needsOnlineActivation()) { activateLicense(parsed, key); return null }
        return ActivationTask(key, parsed, DfLicense.profile().id(), emailField.text.trim(),
            { handleActivationResponse(parsed, key, it) },
            { handleActivationError(parsed, key, it) }
        )
    }

    private fun registerFls(): Task<*>? {
        val flsHost = hostField.text
        return when {
            flsHost.isNullOrBlank() || portField.text.isNullOrBlank() -> { showError("fillFlsFields"); null }
            else -> {
                DfLicense.registrationMethod().set("ON_PREMISE_FLS")
                DfLicense.flsHost().set(flsHost)
                DfLicense.flsPort().set(portField.text)
                DfLicense.email().set(emailField.text)
                if (hostField.text != DfLicense.flsHost().get()) { showError(rx.text("saveFailed.text")); return null }
                FlsRegistrationTask(this)
            }
        }
    }

    private fun refreshLicenseInfo() {
        val current = LicenseInfo.findLicense()
        val desc = when {
            current != null && LicenseServices.isBuildOutdated(current) ->
                rx.text("renewOutdatedBuild", LicenseFormatter.format(current.licenseKeyId))
            else -> "Current License:\n${LicenseInfo.describeLicense()}"
        }
        licenseInfoLabel.displayText(desc)
        emailField.isDisable = DfLicense.isRegistered()
        rx.updateActions()
    }

    @ActionBinding fun purchase() {
        BrowserLauncher.open(scene, when { trial -> PurchaseUrls.trialPurchaseUrl() else -> PurchaseUrls.purchaseUrl() })
    }

    @ActionBinding(enabledIf = "flagIsRegisteredInDbSchemaAccount") fun customerArea() {
        BrowserLauncher.open(scene, CustomerAreaUrls.customerAreaUrl())
    }

    @ActionBinding fun contactSupport() {
        ContactSupportDialog(sceneOf(this).window).showDialog()
    }

    @ActionBinding(disabledIf = "flagIsRegisteredInDbSchemaAccount") fun sendAccountLoginEmail(): Task<*>? {
        val email = emailField.text?.trim()
        if (email.isNullOrBlank()) { rx.showMessage(dialogPane.scene, "fillEmail"); emailField.requestFocus(); return null }
        DfLicense.email().set(email)
        return AccountLoginTask(this, email)
    }

    @ActionBinding(visibleIf = "flagIsRegisteredInDbSchemaAccount") fun unregister() {
        UnregisterDialog(scene).showDialog()
        refreshLicenseInfo()
    }

    @ActionBinding fun copyLicenseInfoToClipboard() {
        when {
            licenseInfoLabel.displayedText().isBlank() -> return
            else -> {
                Clipboard.getSystemClipboard().setContent(ClipboardContent().also { it.putString(licenseInfoLabel.displayedText()) })
                rx.showNotification(dialogPane.scene, "contentCopiedToClipboard")
            }
        }
    }

    @ActionBinding(enabledIf = "flagIsRegisteredInDbSchemaAccount") fun downloadLicense(): Task<*> = LicenseDownloadTask(this)

    @ActionBinding fun loadFromFile() {
        val selected = FileDialogs.showFileDialog(sceneOf(this), "Choose File", DialogMode.open, arrayOf(FileType.TXT))
        if (selected != null) {
            val chunks = arrayListOf<String>()
            val markers = arrayListOf<Int>()
            val buffer = StringBuilder()
            try {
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
                if (buffer.isNotEmpty()) chunks.add(buffer.toString())
                when {
                    chunks.size > 1 -> ChoiceDialog(1, markers).let { dialog ->
                        rx.initDialog(dialog, "chooseSeatDialog")
                        showDialogAndWait(dialog).ifPresent { selectSeat(chunks, it) }
                    }
                    chunks.size == 1 -> licenseField.text = chunks[0]
                    else -> { /* no license */ }
                }
            } catch (e: IOException) { rx.showExceptionDialog(sceneOf(this), e) }
        }
    }

    // bindings
    private fun refreshOnInvalidation(@Suppress("UNUSED_PARAMETER") obs: Observable) {
        rx.updateActions()
    }

    private fun isRegistered() = DfLicense.isRegistered()

    private fun onToggleChanged(@Suppress("UNUSED_PARAMETER") obs: ObservableValue<out Toggle>,
                                @Suppress("UNUSED_PARAMETER") old: Toggle?,
                                value: Toggle?
    ) {
        showPaneFor(value!!)
        updatePromptText()
        rx.updateActions()
    }

    private fun errorMessageOf(it: ActivationResponse) = (it as ErrorActivationResponse).error.toString()

    private fun handleActivationResponse(
        license: License,
        key: String,
        response: ActivationResponse
    ) {
        when (response) {
            is SuccessActivationResponse -> activateLicense(license, key)
            is ErrorActivationResponse -> { log.error { errorMessageOf(response) }; rx.showMessage(dialogPane.scene, response.error.toString()) }
        }
    }

    private fun handleActivationError(
        license: License,
        key: String,
        error: Throwable
    ) {
        log.error(error)
        val dialog = ActivationFailureDialog(sceneOf(this), license.licenseKeyId, DfLicense.profile().id(), emailField.text.trim())
        if (dialog.showDialog().isPresent) { activateLicense(license, key) }
    }

    // helpers
    private fun activateLicense(value: License, key: String) {
        log.info { registeringLogMessage(this, value) }
        LicenseInfo.keyStore().save(key)
        DfLicense.registrationMethod().set("LICENSE_KEY")
        DfLicense.email().set(emailField.text.trim())
        rx.showInfo(dialogPane.scene, "registrationSucceed")
        close()
    }

    private fun selectSeat(licenses: List<String>, it: Int) {
        licenseField.text = licenses[it-1]
    }
}
