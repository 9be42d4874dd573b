/*
 * Handles the menu and start-screen actions of one scene, and keeps the license button in step
 * with the current license state. Each @ActionBinding method is an action, and the keys passed to
 * createTaskCard and createHyperlink match these method names. The flags registered in the init
 * block tell the bundle which scale item is selected and whether detabulare is enabled. License
 * work runs through refreshLicenseButton and showRenewalMessage, which pick a message, caption and
 * handler by the type of LicenseState or EvalWrapper and route to companion helpers or
 * showLicenseDialog. Opening a file goes from openFile either to an update check or straight to
 * openDesignFile on the FX thread.
 */
package unnamed

import com.install4j.api.update.UpdateScheduleRegistry
import com.alravia.dbschema.config.system.Configuration
import com.alravia.dbschema.schema.Project
import com.alravia.dbschema.sys.licensing.states.CommunityEvaluableState
import com.alravia.dbschema.sys.licensing.states.CommunityState
import com.alravia.dbschema.sys.licensing.states.ExpiredState
import com.alravia.dbschema.sys.licensing.states.LicenseState
import com.alravia.dbschema.sys.licensing.states.NoLicenseFloatingState
import com.alravia.dbschema.sys.licensing.states.ProFloatingState
import com.alravia.dbschema.sys.licensing.states.ProState
import com.alravia.dbschema.sys.licensing.states.TrialState
import com.alravia.dbschema.tips.tips.DbsTips
import com.alravia.dbschema.tips.tips.QuickTour
import java.io.File
import java.time.LocalDateTime
import java.util.Optional
import java.util.concurrent.CountDownLatch
import java.util.regex.Matcher
import javafx.application.Platform
import javafx.concurrent.Task
import javafx.event.ActionEvent
import javafx.scene.Node
import javafx.scene.Scene
import javafx.scene.control.ButtonBar
import javafx.scene.control.ButtonType
import javafx.stage.Stage
import javafx.stage.Window
import kotlin.NoWhenBranchMatchedException
import kotlin.text.Regex
import org.apache.logging.log4j.LogManager

/**
 * scene owns every dialog and message opened here, and taskRunner runs the open and connect tasks.
 * parentScene, when set, is the window hidden after several actions. actionButton is the license
 * button that refreshLicenseButton updates, and it may be absent. registered decides whether Pro
 * and floating states replace the button's content.
 */
class SceneActions(
    private val scene: Scene,
    private val taskRunner: ActionBundle,
    private val parentScene: Scene? = null,
    private val actionButton: PurchaseButton? = null,
    private val registered: Boolean = false
    ) {

    val actionBundle = ActionBundle(SceneActions::class, this)

    fun messageBundle(): ActionBundle = actionBundle

    /** The task that checks for updates and opens the file given at the start, if any; null when no check is due. */
    fun openFileTask(file: File?): Task<*>? = openFile(file)
    /**
     * Read once at construction from the "UIScaling" preference, falling back to "100%";
     * afterwards only applyUiScale changes it, and every scale flag compares against this copy.
     */
    private var uiScale: String = PreferenceStore.getString("UIScaling", "100%")

    init {
        // licenseScene lives in the companion and is shared, so the last SceneActions built on a
        // LicenseScene wins; other scenes leave it unchanged.
        if (scene is LicenseScene) {
            licenseScene = scene
        }

        // Each flag is a lambda over this instance, so the bundle sees the current uiScale and
        // license each time it evaluates them rather than a value fixed here.
        actionBundle.registerFlag("flagUiScale90") { isUiScale90(this) }
        actionBundle.registerFlag("flagUiScale100") { isUiScale100(this) }
        actionBundle.registerFlag("flagUiScale125") { isUiScale125(this) }
        actionBundle.registerFlag("flagUiScale150") { isUiScale150(this) }
        actionBundle.registerFlag("flagUiScale175") { isUiScale175(this) }
        actionBundle.registerFlag("flagUiScale200") { isUiScale200(this) }
        actionBundle.registerFlag("flagUiScale300") { isUiScale300(this) }
        actionBundle.registerFlag("flagUiScale400") { isUiScale400(this) }
        // Enables detabulare only while isLicensed holds.
        actionBundle.registerFlag("flagCanDetabulate") { canDetabulate(this) }
    }

    companion object {
        internal val logger =
            LogWrapper(LogManager.getLogger(SceneActions::class.java.getName()))

        var licenseScene: LicenseScene? = null

        /**
         * One latch with a count of one, shared by all instances.
         */
        val latch: CountDownLatch = CountDownLatch(1)

        var initialized: Boolean = true

        /** Closing the welcome window ends the program. */
        fun handleClose() = WindowManager.exitApplication()

        /**
         * A null file does nothing; otherwise opening is posted with Platform.runLater, so
         * openDesignFile runs on the JavaFX application thread even when this is called from a
         * worker.
         */
        internal fun openFileOnFxThread(file: File?, actions: SceneActions) {
            if (file != null) {
                Platform.runLater(Runnable { openFileNow(actions, file) })
            }
        }

        /**
         * These checks compare exact strings, so at most one scale flag is true at a time; a
         * stored value not in the list, such as "110%", selects none.
         */
        private fun isUiScale90(actions: SceneActions): Boolean {
            return "90%" == actions.uiScale
        }

        private fun isUiScale100(actions: SceneActions): Boolean {
            return "100%" == actions.uiScale
        }

        private fun isUiScale125(actions: SceneActions): Boolean {
            return "125%" == actions.uiScale
        }

        private fun isUiScale150(actions: SceneActions): Boolean {
            return "150%" == actions.uiScale
        }

        private fun isUiScale175(actions: SceneActions): Boolean {
            return "175%" == actions.uiScale
        }

        private fun isUiScale200(actions: SceneActions): Boolean {
            return "200%" == actions.uiScale
        }

        private fun isUiScale300(actions: SceneActions): Boolean {
            return "300%" == actions.uiScale
        }

        private fun isUiScale400(actions: SceneActions): Boolean {
            return "400%" == actions.uiScale
        }

        private fun canDetabulate(actions: SceneActions): Boolean {
            return actions.isLicensed
        }

        /**
         * Shows license renewal prompt when the subscription has expired
         */
        private fun renewExpiredLicense(state: LicenseState, actions: SceneActions, ignored:ActionEvent) {
            // The cast throws ClassCastException for any other state; refreshLicenseButton wires
            // this handler only inside its ExpiredState branch.
            val license = LicenseServices.store().resolve((state as ExpiredState).licenseKey)
            actions.showLicenseDialog(
                actions.actionBundle.getI18nString("renewLicense.text"),
                actions.actionBundle.getI18nButton("renewNow.text"),
                UrlBuilder.renewalUrl(license.id)
            )
        }

        /**
         * The same renewal URL goes into the message text and becomes the link opened on OK.
         */
        private fun renewUpgradeLicense(license: License, actions: SceneActions, ignored:ActionEvent) {
            val url: String = UrlBuilder.renewalUrl(license.id)
            actions.showLicenseDialog(
                actions.actionBundle.getI18nString("renewInfo.text", url),
                actions.actionBundle.getI18nButton("renewNow.text"),
                url
            )
        }

        /**
         * Shows the same About dialog as aboutDialog, owned by this scene's window.
         */
        private fun showAboutProLicense(actions: SceneActions, ignored:ActionEvent) {
            val w: Window = actions.scene.getWindow()
            AboutDialog(w).showDialog()
        }

        private fun openPurchasePage(actions: SceneActions, ignored:ActionEvent) {
            BrowserLauncher.openUrl(actions.scene, PurchaseUrls.purchaseUrl())
        }

        /**
         * The success message follows startTrial, so it is skipped if startTrial throws.
         */
        private fun activateTrial(actions: SceneActions, ignored:ActionEvent) {
            LicenseInfo.getLicenseHolder().startTrial()
            actions.actionBundle.showMessage(actions.scene, "activateTrialSucceed")
        }

        private fun showAboutFloating(actions: SceneActions, ignored:ActionEvent) {
            val w: Window = actions.scene.getWindow()
            AboutDialog(w).showDialog()
        }

        private fun openCommunityPurchasePage(actions: SceneActions, ignored:ActionEvent) {
            BrowserLauncher.openUrl(actions.scene, PurchaseUrls.purchaseUrl())
        }

        /**
         * Read from the "Eval_msg" preference on every access and never cached.
         */
        private val evalMessageId: Int
            private get() = PreferenceStore.getInt("Eval_msg")

        /**
         * The parent window is hidden only after showDialog returns, and not at all when there is
         * no parentScene.
         */
        private fun openModelDialog(actions: SceneActions) {
            ModelMetaDialog(actions.scene, null, null, ModelMeta.ModelMeta).showDialog()
            actions.parentScene?.getWindow()?.hide()
        }
    }

    /**
     * An ACCOUNT registration counts as licensed whatever the state. Otherwise && binds before ||,
     * so an active non-trial state or any NoLicenseFloatingState qualifies: an active TrialState
     * gives false, and a NoLicenseFloatingState gives true even if inactive.
     */
    private val isLicensed: Boolean
        get() {
            if (LicenseServices.getExpiry().getRegistrationMethod() == AccountType.ACCOUNT) {
                return true
            }
            val state: LicenseState = LicenseInfo.getLicenseState()
            return state.isActive() && state !is TrialState || state is NoLicenseFloatingState
        }

    @ActionBinding
    fun theme() {
        ThemePickerPane(scene).showDialog()
    }

    @ActionBinding
    fun intabulare() {
        LicenseRegistrationDialog(scene).showDialog()
    }

    @ActionBinding(enabledFlag = "flagCanDetabulate")
    fun detabulare() {
        UnregisterDialog(scene).showDialog()
    }

    @ActionBinding
    fun technicalSupport() {
        ContactSupportDialog(scene.getWindow()).showDialog()
    }

    @ActionBinding
    fun outputLogs() {
        LogsViewer(scene)
    }

    /** The sheet whose cells are merged by selection or by dragging the merge handle. */
    @ActionBinding
    fun spreadsheetMerge() {
        SpreadsheetMergeDialog(scene.getWindow()).showDialog()
    }

    @ActionBinding
    fun aboutDialog() {
        val w: Window = scene.getWindow()
        AboutDialog(w).showDialog()
    }

    @ActionBinding
    fun documentation() {
        BrowserLauncher.openUrl(scene, "https://dbschema.com/documentation")
    }

    @ActionBinding
    fun quickTour() {
        TipsWindow(scene, QuickTour(TourType.QuickTour, true))
    }

    @ActionBinding
    fun videoTour() {
        BrowserLauncher.showVideoTour(scene)
    }

    @ActionBinding
    fun help() {
        BrowserLauncher.openHelp(scene, "index.html")
    }

    @ActionBinding
    fun tipsTricks() {
        val tips: TipsContainer = DbsTips()
        TipsWindow(scene, tips)
    }

    @ActionBinding
    fun fullScreen() {
        val w: Window = scene.getWindow()
        // Only a Stage can go full screen, so other window types are ignored; each call flips the
        // current mode.
        if (w is Stage) {
            val stage: Stage = w
            stage.setFullScreen(!stage.isFullScreen())
        }
    }

    @ActionBinding
    fun minimizeStage() {
        val w: Window = scene.getWindow()
        // Flips iconified, so calling this on an iconified stage restores it.
        if (w is Stage) {
            val stage: Stage = w
            stage.setIconified(!stage.isIconified)
        }
    }

    /**
     * Rebuilds the license button from the current LicenseState. The bundle refresh comes first,
     * so flags update even when there is no button; with no actionButton nothing else happens.
     */
    fun refreshLicenseButton() {
        actionBundle.refresh()
        if (actionButton == null) {
            return
        }
        // Current time from the license clock, used for both day counts below.
        val time: LocalDateTime = DateUtil.toLocalDateTime(LicenseServices.getClock().getTimeMillis())
        val state: LicenseState = LicenseInfo.getLicenseState()
        if (state is ExpiredState) {
            actionButton.setMessage(actionBundle.getI18nString("renewalRequired.text"))
            actionButton.setCaption("Renew")
            actionButton.setOnAction { event ->
                renewExpiredLicense(
                    state,
                    this,
                    event
                )
            }
        } else if (state is ProState) {
            val licenseGroup: License = LicenseServices.store().resolve(state.licenseKey)
            // Days from now to the cutoff that the trial store gives for this license group.
            val proExpires: Long = DateUtil.daysBetween(time, LicenseServices.trialStore().getCutoff(licenseGroup))
            // A null isAutoRenewal counts as limited upgrades; e.g. 9 days left shows the expiry text
            // with 9, and -3 days shows the get-upgrades text instead.
            if (proExpires < 14 && licenseGroup.isAutoRenewal != true) {
                val xml: String
                if (proExpires < 0) {
                    xml = actionBundle.getI18nString("getUpgrades.text")
                } else {
                    // Replaces every literal {xxx} in the translated text with the day count.
                    xml = Regex("\\{xxx}").replace(actionBundle.getI18nString("upgradesExpires.text"), proExpires.toString())
                }
                actionButton.setMessage(xml)
                actionButton.setCaption("Renew")
                actionButton.setOnAction { event ->
                    renewUpgradeLicense(
                        licenseGroup,
                        this,
                        event
                    )
                }
            } else {
                // Reached with 14 or more days left, or with auto renewal on; when registered is
                // false, the button keeps whatever it showed before.
                if (registered) {
                    actionButton.setMessage("PRO")
                    actionButton.setCaption("Registered")
                    actionButton.setOnAction { event -> showAboutProLicense(this, event) }
                }
            }
        } else if (state is TrialState) {
            // A click always opens the purchase page, and only the message depends on the days
            // left: 3 gives the proExpires text with 3, while 5 or more gives the purchasePro
            // text.
            val trialExpires: Long = DateUtil.daysBetween(time, state.expirationTimestamp)
            actionButton.setOnAction { event -> openPurchasePage(this, event) }
            if (trialExpires < 5) {
                actionButton.setMessage(
                    Regex("\\{xxx}").replace(actionBundle.getI18nString("proExpires.text"), "" + trialExpires)
                )
                actionButton.setCaption("Trial Version")
            } else {
                actionButton.setMessage(actionBundle.getI18nString("purchasePro.text"))
                actionButton.setCaption("Trial Version")
            }
        } else if (state is CommunityEvaluableState) {
            actionButton.setMessage(actionBundle.getI18nString("activateTrial.text"))
            actionButton.setCaption("Evaluable")
            actionButton.setOnAction { event -> activateTrial(this, event) }
        } else if (state is ProFloatingState) {
            // As with Pro, an unregistered instance leaves the button unchanged.
            if (registered) {
                actionButton.setMessage("PRO Floating")
                actionButton.setCaption("Registered")
                actionButton.setOnAction { event -> showAboutFloating(this, event) }
            }
        } else if (state is NoLicenseFloatingState) {
            actionButton.setMessage(actionBundle.getI18nString("validatingFloatingLicense.text"))
            // No handler and no new caption while the floating license is being validated.
            actionButton.setOnAction(null)
        } else if (state is CommunityState) {
            actionButton.setMessage(actionBundle.getI18nString("purchasePro.text"))
            actionButton.setCaption("Community")
            actionButton.setOnAction { event -> openCommunityPurchasePage(this, event) }
        } else {
            // Any LicenseState type not handled above ends here.
            throw NoWhenBranchMatchedException()
        }
        // Visibility follows hasValueText after every branch, including those that set nothing.
        actionButton.setVisible(actionButton.hasValueText())
    }

    /**
     * Returns null and opens the file directly when checkAndReset reports no check due; otherwise
     * it returns an UpdateCheckTask built with this instance and the file, for the caller to run.
     */
    fun openFile(file: File?): Task<*>? {
        if (!UpdateScheduleRegistry.checkAndReset()) {
            openFileOnFxThread(file, this)
            return null
        }
        return UpdateCheckTask(this, file)
    }

    internal fun showRenewalMessage() {
        // evalMessageId is passed as a lambda, so the preference is read only if createMessage
        // calls it. A null result means nothing is shown.
        val w: EvalWrapper? = LicenseServices.licenseRepository().createMessage(
            LicenseInfo.getLicenseState(), { evalMessageId },
            Configuration.showRenewalMessage.isEnabled(), LicenseServices.store()
        )
        if (w == null) return
        when (w) {
            is ExpiredResult -> {
                // The same purchase URL fills the message and the OK link.
                val url: String = PurchaseUrls.purchaseUrl()
                showLicenseDialog(
                    actionBundle.getI18nString(
                        "trialExpires.text",
                        w.daysLeft.toString(),
                        url
                    ), actionBundle.getI18nButton("buyNow.text"), url
                )
            }

            is ExpiredMessage -> {
                // The message shows a renewal URL built from the stored license id, or from an
                // empty string when none is found, while the OK link uses the id carried by the
                // message itself.
                val mailOrKey: String = LicenseInfo.findLicense()?.id ?: ""
                val displayKey: String = UrlBuilder.renewalUrl(mailOrKey)
                showLicenseDialog(
                    actionBundle.getI18nString(
                        "renewInfo.text",
                        displayKey
                    ), actionBundle.getI18nButton("buyRenewal.text"),
                    UrlBuilder.renewalUrl(w.licenseId)
                )
            }

            is ActivationNeededResult -> ActivationDialog(scene).showDialog()
            is ProExpiresSoonMessage -> {
                val key: String = LicenseInfo.findLicense()?.id ?: ""
                val displayKey: String = UrlBuilder.renewalUrl(key)
                showLicenseDialog(
                    actionBundle.getI18nString(
                        "renewInfo.text",
                        displayKey
                    ), actionBundle.getI18nButton("buyRenewal.text"),
                    UrlBuilder.renewalUrl(w.licenseId)
                )
            }

            else -> {
                // Any EvalWrapper type not handled above ends here.
                throw NoWhenBranchMatchedException()
            }
        }
    }

    /**
     * s may carry its own title: when the whole text matches the bundle's title pattern, group 1
     * becomes the title and header, and group 2, prefixed with "<html>", becomes the body.
     * Otherwise the default licensing title is used and s is left unchanged.
     */
    private fun showLicenseDialog(s: String, buttonOk: String?, licenseLink: String?) {
        var titleKey = actionBundle.getI18nButton("licensingInfo.text")
        var messageText = s
        val m: Matcher = ActionBundle.titlePattern().matcher(s)
        if (m.matches()) {
            titleKey = m.group(1)
            messageText = "<html>" + m.group(2)
        }

        val icon: Node = IconLoader.load("icons/DbSchema64.png").toNode()
        
        val dlg: MessageDialog = MessageDialog()
            .withButton(ButtonType.OK, buttonOk)
            .withButton(ButtonType.CANCEL, actionBundle.getI18nButton("skip.text"))
            .withText(messageText)

        dlg.withGraphic(icon)
            .withTitle(titleKey)
            .withHeader(titleKey)
            .withOwner(scene)
            .showForResult().let {
                // Only OK opens licenseLink; the Cancel button, labelled with the skip text, does
                // nothing.
                if (it == ButtonBar.ButtonData.OK_DONE) {
                    BrowserLauncher.openUrl(scene, licenseLink)
                }
            }
    }


    /**
     * The suffix test is case-sensitive, so "model.dbs" opens as a design file while "model.DBS"
     * goes to ProjectOpener. A .dbs file opens only while the license state is active; otherwise
     * nothing happens.
     */
    fun openDesignFile(file: File) {
        if (file.getName().endsWith(".dbs")) {
            if (LicenseInfo.getLicenseState().isActive()) {
                taskRunner.runTask(OpenFileTask(scene, file))
            }
        } else {
            // Any other file opens as a project named after the file, with null as its second
            // argument and false as the flag.
            ProjectOpener(Project(file.getName(), null)).open(file, false)
        }
    }

    @ActionBinding
    fun connectToDatabase() {
        // The parent window is hidden as soon as runTask returns.
        taskRunner.runTask(ConnectTaskFactory.createConnectTask(scene, taskRunner, null))
        parentScene?.getWindow()?.hide()
    }

    @FileAction
    @ActionBinding
    fun startFromScratch() {
        StartFromScratchDialog(scene).showDialog()
        parentScene?.getWindow()?.hide()
    }

    @ActionBinding
    fun importFromFile() {
        // Deferred with runLater, so the dialog opens after the current event handling finishes.
        Platform.runLater { openModelDialog(this) }
    }

    @ActionBinding
    fun settings() {
        val l = SettingsDialog(scene, SettingsPage.SETTINGS, Configuration.proxyType)
        l.showDialog()
        parentScene?.getWindow()?.hide()
    }

    @ActionBinding
    fun openSQLFile() {
        showOpenDialog(true)
    }

    /**
     * A cancelled chooser yields an empty Optional and opens nothing, yet the parent window is
     * still hidden.
     */
    private fun showOpenDialog(openSql: Boolean) {
        val w: Window = scene.getWindow()
        val d: FileChooserDialog = FileChooserDialog(w, null, openSql)
        val open: Optional<OpenRequest> = d.showDialog()
        open.ifPresent { request -> openProject(request) }
        parentScene?.getWindow()?.hide()
    }

    @FileAction
    @ActionBinding
    fun reopenModelChooseFile() {
        // requireNoNulls turns the array into Array<FileKind>; it would throw only if an element
        // were null, which these two constants are not.
        val fileKinds: Array<FileKind?> = arrayOf<FileKind?>(FileKind.PROJECT, FileKind.PROJECT_BACKUP)
        val selectedFile: File? = FileDialogs.showFileDialog(scene, "Open Design File", FileChooserMode.open, fileKinds.requireNoNulls())
        // A null result, as when no file is chosen, opens nothing.
        if (selectedFile != null) {
            taskRunner.runTask(OpenFileTask(scene, selectedFile))
        }
    }

    @ActionBinding
    fun gitClone() {
        GitCloneDialog(scene.getWindow()).showDialog()
    }

    @ActionBinding(selectedFlag = "flagUiScale90")
    fun uiScale90() {
        applyUiScale("90%")
    }

    @ActionBinding(selectedFlag = "flagUiScale100")
    fun uiScale100() {
        applyUiScale("100%")
    }

    @ActionBinding(selectedFlag = "flagUiScale125")
    fun uiScale125() {
        applyUiScale("125%")
    }

    @ActionBinding(selectedFlag = "flagUiScale150")
    fun uiScale150() {
        applyUiScale("150%")
    }

    @ActionBinding(selectedFlag = "flagUiScale175")
    fun uiScale175() {
        applyUiScale("175%")
    }

    @ActionBinding(selectedFlag = "flagUiScale200")
    fun uiScale200() {
        applyUiScale("200%")
    }

    @ActionBinding(selectedFlag = "flagUiScale300")
    fun uiScale300() {
        applyUiScale("300%")
    }

    @ActionBinding(selectedFlag = "flagUiScale400")
    fun uiScale400() {
        applyUiScale("400%")
    }

    @ActionBinding
    fun language() {
        val l = SettingsDialog(scene, SettingsPage.SETTINGS, Configuration.locale)
        l.showDialog()
    }

    private fun applyUiScale(scale: String) {
        // Choosing the current scale does nothing. "100%" removes the preference instead of
        // storing it, so the "100%" default applies on the next read.
        if (scale != uiScale) {
            if ("100%" == scale) {
                PreferenceStore.remove("UIScaling")
            } else {
                PreferenceStore.putString("UIScaling", scale)
            }
            uiScale = scale
            // The refresh moves the selected flag to the new scale, and the info message follows.
            actionBundle.refresh()
            actionBundle.showMessage(scene, "scalingInfo")
        }
    }

    /**
     * Builds the start panel with the connect, start-from-scratch, import and settings actions.
     */
    fun buildStartPanel(): StartPanel {
        val panel = StartPanel()
        // The connect card gets the "main" style class, and the settings action becomes a
        // hyperlink in the features pane rather than a card.
        val button = actionBundle.createTaskCard("connectToDatabase")
        button.getStyleClass().add("main")
        panel.addFeature(button)
        panel.addFeature(actionBundle.createTaskCard("startFromScratch"))
        panel.addFeature(actionBundle.createTaskCard("importFromFile"))
        panel.featuresPane().getChildren().add(actionBundle.createHyperlink("settings"))
        return panel
    }
}

/**
 * Uses the request name for both Project arguments and passes the file and its SQL flag to
 * ProjectOpener.
 */
private fun openProject(request: OpenRequest) {
    ProjectOpener(Project(request.name, request.name)).open(request.file, request.isSqlFile)
}

/**
 * Reached through openFileOnFxThread on the FX thread, and hands the file to openDesignFile.
 */
private fun openFileNow(actions: SceneActions, file: File) {
    actions.openDesignFile(file)
}
