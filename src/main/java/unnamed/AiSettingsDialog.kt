/*
 * Lets the user choose which AI provider the assistant uses and edit that provider's prompt
 * settings. The combo box lists ten providers from AiClientRegistry and starts on the choice saved
 * earlier. Each change saves the chosen provider's settings and points the PromptPane at them
 * through refreshPrompt. The login and purchase buttons are enabled by flags computed from the
 * current selection. On OK, apply turns AI on only when a provider is selected, saves the choice
 * and shows a restart message if AI had been off.
 */
package unnamed

import com.alravia.dbschema.config.system.Configuration
import javafx.event.ActionEvent
import javafx.event.EventHandler
import javafx.geometry.Pos
import javafx.scene.Node
import javafx.scene.Scene
import javafx.scene.control.ComboBox
import javafx.scene.control.ListCell
import javafx.scene.control.ListView
import javafx.scene.layout.HBox
import javafx.scene.layout.Priority
import javafx.scene.layout.VBox
import javafx.util.Callback
import org.apache.logging.log4j.LogManager

class AiSettingsDialog(scene: Scene, private val appWindow: AppWindow?) : BaseDialog(scene.window) {
    private val modelCombo: ComboBox<AiProvider>
    private val promptPane: PromptPane

    companion object {
        private val log = LogWrapper(LogManager.getLogger(AiSettingsDialog::class.java))

        /**
         * Ignores the ListView argument: every popup row gets a new KeyListCell, cast to match the
         * factory's return type.
         */
        private fun createCell(view: ListView<AiProvider>): ListCell<AiProvider> {
            return KeyListCell() as ListCell<AiProvider>
        }

        /**
         * Saves the newly chosen provider's settings, skipping this when the value is null, and
         * then calls refreshPrompt so the pane follows the combo.
         */
        private fun onModelChanged(box: ComboBox<AiProvider>, dialog: AiSettingsDialog, event: ActionEvent?) {
            val value = box.getValue()
            if (value != null) {
                AiProviderSettings.configFor(value).save()
            }
            dialog.refreshPrompt()
        }

        /**
         * Backs flagCanPurchaseCredits, which is true only for a SubscriptionAiProvider; a null
         * selection is not an instance, so it gives false.
         */
        private fun isPaidModel(dialog: AiSettingsDialog): Boolean {
            return dialog.modelCombo.getValue() is SubscriptionAiProvider
        }

        /**
         * Backs flagCanStartTrial, which needs both a subscription provider and an unregistered
         * account; once the account is registered it stays false.
         */
        private fun isTrialAvailable(dialog: AiSettingsDialog): Boolean {
            return dialog.modelCombo.getValue() is SubscriptionAiProvider && !LicenseSettings.instance.isAccountRegistered()
        }
    }

    init {
        modelCombo = ComboBox<AiProvider>()
        modelCombo.getItems().addAll(
                AiClientRegistry.defaultProvider,
                AiClientRegistry.temperatureProvider,
                AiClientRegistry.azureProvider,
                AiClientRegistry.customEndpointProvider,
                AiClientRegistry.secondKeyModelProvider,
                AiClientRegistry.keyModelProvider,
                AiClientRegistry.grokProvider,
                AiClientRegistry.mistralProvider,
                AiClientRegistry.modelApiKeyProvider,
                AiClientRegistry.localProvider
        )
        // Starts on the provider that apply saved through AiProviderSelector.
        modelCombo.setValue(AiProviderSelector.loadSelectedProvider())
        modelCombo.setCellFactory(Callback { view: ListView<AiProvider> ->
            createCell(
                view
            )
        })
        // The button cell uses the same cell type as the popup rows, so the closed combo shows the
        // selection the same way.
        modelCombo.setButtonCell(KeyListCell() as ListCell<AiProvider>)
        modelCombo.setOnAction(EventHandler { event: ActionEvent? ->
            onModelChanged(
                modelCombo,
                this, event
            )
        })

        // The default provider's settings are only a starting point; the refreshPrompt call at the
        // end of init switches the pane to the selected provider.
        promptPane = PromptPane(
                AiProviderSettings.configFor(
                        AiClientRegistry.defaultProvider
                ),
                false
        )
        // The pane is disabled while nothing is selected, which matches apply treating a null
        // selection as AI disabled.
        promptPane.disableProperty().bind(modelCombo.valueProperty().isNull())
        promptPane.setPrefHeight(300.0)

        rx.registerFlag("flagCanPurchaseCredits", { isPaidModel(this) })
        rx.registerFlag("flagCanStartTrial", { isTrialAvailable(this) })

        // Runs after the flags are registered, so the pane and flags reflect the restored
        // selection rather than the default config passed above.
        refreshPrompt()
    }

    override fun createContentPane(): Node {
        VBox.setVgrow(promptPane, Priority.ALWAYS)
        return VBox().withSpacingNoPadding().addPaneNodes(
                HBox().withSpacing().withAlignment(Pos.CENTER)
                        .addNodes(rx.label("aiLabel"), modelCombo),
                promptPane,
                rx.createButton("editSystemMessage")
        )
    }

    fun refreshPrompt() {
        // A null selection falls back to the default provider, so setConfig always receives a
        // config.
        val value = if (modelCombo.getValue() != null) modelCombo.getValue() else AiClientRegistry.defaultProvider
        promptPane.setConfig(
                AiProviderSettings.configFor(
                        value
                )
        )
        rx.refresh()
    }

    override fun createButtons() {
        addActionButton("accountLogin")
        addActionButton("purchaseSubscription")
        addOkButton()
        addCancelButton()
        addHelpButton("ai-assistant.html")
    }

    override fun apply(): DialogResult {
        // Read before the setting is overwritten, so it records the state from before this OK.
        val llmWasDisabled = !Configuration.enableAi.isEnabled()
        // For example, pressing OK with nothing selected turns enableAi off, and any selected
        // provider turns it on.
        Configuration.enableAi.setValue(modelCombo.getValue() != null)
        modelCombo.getValue()?.let { AiProviderSelector.saveSelectedProvider(it) }
        AiProviderSettings.configFor(modelCombo.getValue()).save()
        if (appWindow != null) {
            appWindow.refreshSettings()
        }
        // Depends only on the state before apply, so the message appears whenever AI was off,
        // whatever the new value is.
        if (llmWasDisabled) {
            rx.showMessage(dialogPane.scene, "restartDbSchema")
        }
        return DialogResult.CLOSE
    }

    @ActionBinding(enabledFlag = "flagCanStartTrial")
    fun accountLogin() {
        val dialog = LicenseRegistrationDialog(dialogPane.scene, true)
        dialog.showDialog()
        // Calling refreshPrompt after the dialog lets the flags pick up a registration made there.
        refreshPrompt()
    }

    @ActionBinding(enabledFlag = "flagCanPurchaseCredits")
    fun purchaseSubscription() {
        BrowserLauncher.openUrl(dialogPane.scene, "https://store.example/purchase.html#ai")
    }

    @ActionBinding
    fun editSystemMessage() {
        // Edits the shared Configuration.aiSystemMessage rather than any per-provider settings.
        PromptEditorDialog(dialogPane.scene, ObjectKind.SETTINGS, Configuration.aiSystemMessage)
                .showDialog()
    }
}
