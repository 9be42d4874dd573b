/*
 * Builds the start window and installs it as the stage's scene. The top holds a header with logos,
 * the PurchaseButton and a progress row. Below it a TabPane holds four InfoTabs, each wrapping a
 * FeatureGrid of TaskCards, and a menu bar sits inside a WindowTitleBar. After the stage is shown,
 * the license startup task and opening fileToOpen are deferred with Platform.runLater. onRefresh
 * reloads the recent-file list and the license button. When the sample models already exist, the
 * sample-models action lists them in a context menu; otherwise it returns a download task.
 */
package unnamed

import com.alravia.dbschema.sys.licensing.states.CommunityEvaluableState
import javafx.application.Platform
import javafx.concurrent.Task
import javafx.event.ActionEvent
import javafx.event.EventHandler
import javafx.geometry.Pos
import javafx.geometry.Side
import javafx.scene.Node
import javafx.scene.control.ContextMenu
import javafx.scene.control.ListView
import javafx.scene.control.Menu
import javafx.scene.control.MenuBar
import javafx.scene.control.MenuItem
import javafx.scene.control.TabPane
import javafx.scene.layout.HBox
import javafx.scene.layout.Priority
import javafx.scene.layout.VBox
import javafx.stage.Stage
import org.apache.logging.log4j.LogManager
import java.io.File

/**
 * Main window of the application.
 */
class MainScene(windowStage: Stage, fileToOpen: File?) : ProScene(VBox(), 1050.0, 700.0) {
    val factory: MessageBundle = MessageBundle(MainScene::class, this)

    /**
     * The same PurchaseButton is shown in the header and passed to SceneActions as its
     * actionButton.
     */
    private val dialogs = PurchaseButton()
    private val projectController = SceneActions(this, factory, actionButton = dialogs, registered = true)
    /**
     * Set only by the sample-model card handlers; it anchors the context menu in showProjectMenu,
     * and tabPane is used while it is null.
     */
    private var lastActionNode: Node? = null

    private val tabPane: TabPane
    private val modelList: ListView<RecentFile>

    override fun onRefresh() {
        // Replaces the whole list with the current history, so repeated refreshes never duplicate
        // entries.
        modelList.getItems().setAll( BrowserLauncher.history().items())
        projectController.refreshLicenseButton()
        factory.refresh()
    }

    @ActionBinding
    fun sampleModels(): Task<*>? {
        // When the samples folder exists, the menu is shown right away and null is returned;
        // otherwise the download task is returned instead of being run here.
        return if( AppPaths.sampleModelsPath().toFile().exists() ) { showProjectMenu(); null } else DownloadSamplesTask(this )
    }

    @ActionBinding( enabledFlag = "flagCanActivateTrial" )
    fun licensingActivateProTrial() {
        LicenseInfo.getLicenseHolder().startTrial()
        factory.showNotification( this, "licensingProTrialActivated" )
    }

    @ActionBinding
    fun licensingActivatePro() { LicenseRegistrationDialog( this ).showDialog()  }

    @ActionBinding
    fun licensingPurchase() { BrowserLauncher.openUrl( this, factory.getString( "licensingPurchase.url" ) ) }

    @ActionBinding
    fun iso27001() { BrowserLauncher.openUrl( this, factory.getString( "iso27001.url" ) ) }

    @ActionBinding
    fun localDatabases() { DriverDialog( window ).showDialog() }

    init {
        val mainPane = getRoot() as VBox

        val progressRow = ProgressRow()
        factory.bindProgress( progressRow )
        DialogUtils.add( progressRow )
        DialogUtils.add( dialogs )
        // The lambda reads the license state each time the flag is checked, so it follows state
        // changes; its name matches the enabledFlag on licensingActivateProTrial.
        factory.registerFlag( "flagCanActivateTrial" ){ LicenseInfo.state() is CommunityEvaluableState }
        factory.refresh()
        getStylesheets().addAll( ThemeManager.get().stylesheets() )
        LicenseSettings.current().load()

        ////////// HEADER
        val dbSchemaLogoHeader = HBox().withSpacing(3.0).withUniformPadding(20.0).addNodes(
            factory.createLabel("sloganLogo"),
            HGrowBox(),
            VBox().withVBoxSpacing().withAlignment(Pos.CENTER).addPaneNodes( dialogs, progressRow ),
            HGrowBox(),
            factory.createLabel("dbschemaLogo"))
        dbSchemaLogoHeader.styleClass.add( "header" )

        ////////// DATABASES LIST
        modelList = ListView<RecentFile>().apply{
            styleClass.add("transparent-list-view")
            style = "-fx-hbar-policy: never;"
            // Each recent-file row is rendered by a ProFeatureCell that holds a reference to this
            // scene.
            setCellFactory{ ProFeatureCell(this@MainScene) }
        }

        ////////// NEW MODEL

        val createFeatures = projectController.buildStartPanel()
        // The sample-models card is added only when LicenseInfo.showSampleModels() allows it.
        if ( LicenseInfo.showSampleModels() ) createFeatures.addFeature( createSampleModelsItem() )
        createFeatures.addFeature( factory.createTaskCard( "localDatabases" ) )
        val newDbPane = InfoTab( factory, "newProject", createFeatures )

        ////////// LAST MODELS

        val lastModelsGrid = FeatureGrid()
        val openDatabase = projectController.messageBundle().createTaskCard("reopenModelChooseFile").apply{ styleClass.add("main") }
        lastModelsGrid.addFeature( openDatabase )
        lastModelsGrid.addFeature( projectController.messageBundle().createTaskCard("openSQLFile") )
        // Lets the recent-file list take all leftover height in the left column, below the two
        // open cards.
        VBox.setVgrow(modelList, Priority.ALWAYS)
        lastModelsGrid.detailsPane().children.add(modelList)
        val lastModelPane = InfoTab( factory, "reopenProject",lastModelsGrid )

        ////////// LICENSES
        val licenseGrid = FeatureGrid()
        val startProTrial = factory.createTaskCard("licensingActivateProTrial").apply{ styleClass.add("main") }
        licenseGrid.addFeature( startProTrial )
        licenseGrid.addFeature( factory.createTaskCard( "licensingPurchase" ) )
        licenseGrid.addFeature( factory.createTaskCard( "licensingActivatePro" ) )
        val maintenancePane = InfoTab( factory, "licensing", licenseGrid )

        ////////// TUTORIALS
        val tutorialsGrid = FeatureGrid()
        tutorialsGrid.addFeature( projectController.messageBundle().createTaskCard("quickTour$") )
        tutorialsGrid.addFeature( createSampleModelsItem( true ) )
        tutorialsGrid.addFeature( projectController.messageBundle().createTaskCard("videoTour$") )
        tutorialsGrid.addFeature( projectController.messageBundle().createTaskCard("documentation$") )
        val tutorialsPane = InfoTab(factory, "tutorials", tutorialsGrid)

        tabPane = TabPane().apply{
            tabMinHeight = 70.0
            tabMaxHeight = 70.0
            this.tabs.addAll(newDbPane, lastModelPane,  maintenancePane, tutorialsPane)
        }

        // Opens on the reopen tab only when the license is active and there is history; otherwise
        // the TabPane keeps its first tab, new project, selected.
        if( LicenseInfo.state().isActive() && BrowserLauncher.history().items().isNotEmpty() ){
            tabPane.selectionModel.select(lastModelPane)
        }

        // Runs only after modelList and tabPane are assigned, which the refresh logic needs.
        refresh()

        val scalePane = Menu( projectController.messageBundle().getText("uiScaleMenu.text"), IconCache.scaleIcon().graphic() )
        StyleUtils.addRadioItems(scalePane, projectController.messageBundle(), "uiScale90", "uiScale100", "uiScale125", "uiScale150", "uiScale175", "uiScale200", "uiScale300", "uiScale400" )
        val m2 = factory.createMenu( "viewMenu").apply{ items.addAll( scalePane ) }
                StyleUtils.addItems( m2, projectController.messageBundle(),  "language", "theme", "separator", "fullScreen", "minimizeStage" )

        ////////// MENU AND LAYOUT
        val menuBar = MenuBar().apply{ menus.addAll(
                StyleUtils.addItems( factory.createMenu("gitMenu"), projectController.messageBundle(), "gitClone", "separator", "settings" ),
                m2,
                StyleUtils.addItems(
                    StyleUtils.addItems(
                        StyleUtils.addItems( factory.createMenu("helpMenu"), projectController.messageBundle(), "documentation", "help", "quickTour", "tipsTricks", "videoTour" ) , factory, "sampleModels", "iso27001")
                        , projectController.messageBundle(),  "separator", "technicalSupport", "outputLogs", "spreadsheetMerge", "separator", "intabulare", "detabulare", "separator", "aboutDialog"
                )
        ) }

        ////////// BORDERS
        VBox.setVgrow(tabPane, Priority.ALWAYS)
        val titlePane = WindowTitleBar( windowStage, menuBar )
        // TOP
        val contentPane = VBox().addStyles( "welcome" ).addPaneNodes( dbSchemaLogoHeader, tabPane )
        VBox.setVgrow( contentPane, Priority.ALWAYS )

        // The title bar sits on top, and contentPane grows into the remaining height.
        mainPane.children.addAll(titlePane, contentPane)
        ScreenUtils.placeOnScreen( this )

        windowStage.title = AboutDialog.appTitle()
        // The scene is attached before show() and toFront(), so the window opens with this
        // content.
        windowStage.scene = this
        windowStage.icons.addAll( IconLoader.load( "icons/DbSchema32.png" ).image(), IconLoader.load( "icons/DbSchema48.png" ).image(), IconLoader.load( "icons/DbSchema64.png" ).image(), IconLoader.load( "icons/DbSchema128.png" ).image() )

        windowStage.setOnCloseRequest { SceneActions.handleClose() }
        windowStage.show()
        windowStage.toFront()
        QuickTourDialog.install( this )
        // Deferred until the constructor has returned and the stage is visible; the license
        // startup task is submitted before the file-open task, and fileToOpen, which may be null,
        // is passed as is.
        Platform.runLater {
            factory.execute( LicenseServices.startupTask().invoke() )
            factory.execute( projectController.openFileTask(fileToOpen) )
        }
    }

    fun showProjectMenu() {
        // File.listFiles() returns null when the path is not a readable directory, and in that
        // case no menu is shown.
        val files = AppPaths.sampleModelsPath().toFile().listFiles() ?: return
        lateinit var mm: ContextMenu
        mm = ContextMenu().apply{ styleClass.addAll( "font-welcome","font-xl" ) }
        files
                .filter { it.name.endsWith( ".dbs" ) }
                .sortedWith( ReverseFileNameComparator() )
                .forEach{
            val rmi = MenuItem( TextUtils.displayName(it) )
            // Mnemonic parsing is off, so underscores in file names show literally.
            rmi.isMnemonicParsing = false
            rmi.setOnAction(object : EventHandler<ActionEvent> {
                override fun handle(ae: ActionEvent) {
                    // Each item opens its own .dbs file through an OpenFileTask run by the
                    // factory.
                    factory.execute( OpenFileTask(this@MainScene, it) )
                }
            })
            mm.items.add(rmi)

        }
        // The menu is anchored below the sample-models card last clicked (or the tab pane if none
        // was clicked), shifted 80 right and 30 up.
        mm.show(lastActionNode ?: tabPane, Side.BOTTOM, 80.0, -30.0)
    }

    /**
     * Wraps the card's existing action so a click first records the card as lastActionNode, which
     * makes the sample menu appear under the card that was clicked; projectChoice adds the "main"
     * style.
     */
    private fun createSampleModelsItem( projectChoice: Boolean = false): TaskCard {

        val projectCard = factory.createTaskCard("sampleModels$" ).apply{ if( projectChoice ) styleClass.add("main") }

        // The current handler is captured before it is replaced; it may be null, so it is called
        // only if present.
        val o = projectCard.getOnAction()
        val ef = object : EventHandler<ActionEvent> {
            override fun handle(event: ActionEvent) {
                lastActionNode = projectCard
                o?.handle(event)
            }
        }
        projectCard.onAction = ef
        return projectCard

    }

    companion object {
        /**
         * The logger is named after the class, with any "$Companion" text removed.
         */
        private val logger: LogWrapper = LogWrapper(LogManager.getLogger(MainScene::class.java.name.replace("\$Companion", "")))
    }
}
