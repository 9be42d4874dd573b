package unnamed

import com.alravia.dbschema.config.system.Configuration
import com.alravia.dbschema.diagram.model.TreeUnit
import com.alravia.dbschema.schema.Connector
import com.alravia.dbschema.schema.Diagram
import com.alravia.dbschema.schema.Project
import unnamed.ModelSerializer
import javafx.geometry.Orientation
import javafx.scene.Scene
import javafx.scene.control.Alert
import javafx.scene.control.ButtonType
import javafx.scene.control.ChoiceDialog
import javafx.scene.control.MenuBar
import javafx.scene.input.KeyCombination
import javafx.scene.layout.BorderPane
import javafx.stage.Stage
import java.io.File
import java.io.StringWriter
import java.nio.file.FileSystems
import java.nio.file.Path
import java.nio.file.StandardWatchEventKinds
import java.nio.file.WatchKey
import java.nio.file.WatchService
import java.util.concurrent.CopyOnWriteArrayList
import javafx.application.Platform

typealias Workspace = Workspace2

private val LOG = LogWrapper(org.apache.logging.log4j.LogManager.getLogger(Workspace2::class.java))

/**
 * The window of one project: its tree docked on the left, the File menu to save it. Closing a project
 * with unsaved changes asks first.
 */
class Workspace2(private val stage: Stage, private val model: Project) : Scene(BorderPane(), 1100.0, 720.0) {

    private val messages = MessageBundle(Workspace2::class, this)
    private val layout = DockLayout()
    private val unitTree: UnitTree

    /** The project file's text as last opened or saved. */
    @Volatile
    private var savedText: String = projectText()

    @Volatile
    var isBusy = false

    /** The registration of the project file's folder with the watch service, while the window is open. */
    private var watchKey: WatchKey? = null

    /** The connection of the project, once it connected to its database. */
    var connector: Connector? = null
        set(value) {
            field = value
            messages.refresh()
        }

    fun connector(): Connector? = connector

    /** Changes go into the database too while the project is connected. */
    fun isCommitEnabled(): Boolean = connector != null

    fun refreshTree() {
        model.refresh()
        unitTree.refresh()
    }

    init {
        stylesheets.addAll(ThemeManager.get().stylesheets())
        val file = messages.createMenu("file")
        file.items.addAll(
            messages.createMenuItem("save").apply { accelerator = KeyCombination.keyCombination("Shortcut+S") },
            messages.createMenuItem("saveAs"),
            messages.createMenuItem("separator"),
            messages.createMenuItem("close"),
        )
        val sync = messages.createMenu("sync")
        sync.items.addAll(messages.createMenuItem("compare"), messages.createMenuItem("dropUnits"))
        val diagram = messages.createMenu("diagram")
        diagram.items.add(messages.createMenuItem("newDiagram"))
        diagram.items.add(messages.createMenuItem("diagramGroups"))
        diagram.items.addAll(messages.createMenuItem("newDiagramGroup"), messages.createMenuItem("moveToDiagramGroup"), ReopenMenus.createReopenMenu(this, DiagramModel::class.java, true))
        layout.installEventHandlers()
        unitTree = UnitTree(this)
        DockingHelper.openDockable(layout.addBranch(Orientation.VERTICAL, resizableWithParent = false), unitTree)
        (root as BorderPane).apply {
            top = MenuBar(file, messages.createMenu("sql").apply {
                items.addAll(messages.createMenuItem("connect"), messages.createMenuItem("sqlEditor"))
                items.addAll(messages.createMenuItem("managementDashboard"), messages.createMenuItem("importData"))
                items.add(messages.createMenuItem("browseData"))
                items.add(messages.createMenuItem("newBrowse"))
                items.add(ReopenMenus.createReopenMenu(this@Workspace2, BrowseDiagram::class.java, true).apply { text = messages.text("reopenBrowse") })
                items.add(ReopenMenus.createReopenMenu(this@Workspace2, com.alravia.dbschema.schema.Script::class.java, true))
                items.addAll(messages.createMenuItem("refreshFromDatabase"), messages.createMenuItem("searchData"))
            }, diagram, sync, messages.createMenu("git").apply { items.add(messages.createMenuItem("history")) })
            center = layout.getRootBranch()
        }
        messages.registerFlag("connected") { connector != null }
        messages.registerFlag("hasFile") { model.file != null }
        messages.registerFlag("hasDiagram") { model.diagrams.isNotEmpty() }
        messages.registerFlag("searchable") { connector != null && SearchSupport.supportsSearch(com.alravia.dbschema.dbms.Dbms.get(model.dbId)) }
        messages.refresh()
        if (Configuration.enableAi.isEnabled()) AppWindow(this)
        stage.scene = this
        stage.setOnCloseRequest { if (!canClose()) it.consume() }
        // The welcome window comes back when the last project window closes.
        stage.setOnHidden {
            watched.remove(this)
            watchKey?.takeIf { key -> watched.none { it.watchKey === key } }?.cancel()
            WindowManager.toggleMainWindow(false)
        }
        // A window shown again after it was hidden watches its folder again; the first show is watched below.
        stage.addEventHandler(javafx.stage.WindowEvent.WINDOW_SHOWN) { if (this !in watched) watch() }
        updateTitle()
        watch()
    }

    fun project(): Project = model

    fun getProject(): Project = model

    fun messages(): MessageBundle = messages

    fun dialogHost(): DialogHost = object : DialogHost { override val rx = messages }

    fun getMessageBundle(): MessageBundle = messages

    fun getLayout(): DockLayout = layout

    fun getUnitTree(): UnitTree = unitTree

    fun treeView(): UnitTree = unitTree

    fun getSelectedUnits(): List<TreeUnit> = unitTree.getSelectedUnits()

    private fun projectText(): String = StringWriter().also { ModelSerializer.write(model, XmlWriter(it)) }.toString()

    /**
     * True when the project differs from its file (a new project: from how it was created).
     */
    fun isModified(): Boolean = projectText() != savedText

    /**
     * Writes the project to its file; SaveTask runs it off the FX thread.
     */
    fun saveProject() {
        val file = model.file ?: throw IllegalStateException("The project has no file yet")
        val text = projectText()
        ModelSerializer.save(model, file)
        savedText = text
        BrowserLauncher.history().add(file)
    }

    private fun updateTitle() {
        stage.title = model.name + (model.file?.let { " - " + it.absolutePath } ?: "")
    }

    @ActionBinding
    fun save() {
        if (model.file == null) saveAs() else messages.runTask(SaveTask(this))
    }

    @ActionBinding
    fun saveAs() {
        chooseFile()?.let {
            model.file = it
            updateTitle()
            watch()
            messages.refresh()
            messages.runTask(SaveTask(this))
        }
    }

    /** Watches the folder of the project file, so that a change made outside the program is noticed. */
    private fun watch() {
        val dir = model.file?.absoluteFile?.parentFile?.toPath() ?: return
        watched.addIfAbsent(this)
        watchKey = dir.register(getWatchServiceDelegate().value, StandardWatchEventKinds.ENTRY_CREATE, StandardWatchEventKinds.ENTRY_MODIFY)
    }

    /** Asks to reload the project when its file differs from what was opened, saved or is in memory. */
    private fun checkFileOnDisk() {
        val file = model.file ?: return
        if (!stage.isShowing || !file.isFile) return
        val text = file.readText()
        if (text == savedText || text == projectText()) return
        // asked once a change: the file's text is now the one the project differs from
        savedText = text
        setWatchCounter(getWatchCounter() + 1)
        if (messages.ask(this, "fileChanged") == ButtonType.YES) {
            stage.hide()
            messages.runTask(OpenFileTask(this, file))
        }
    }

    private fun chooseFile(): File? = FileDialogs.showFileDialog(
        this, messages.text("saveAs"), FileChooserMode.save, arrayOf(FileKind.PROJECT), initialFileName = model.name + ".dbs"
    )

    /**
     * Connects the project: the DBMS and the connection are chosen as from the welcome window; the connector dialog,
     * owned by this window, offers the mapping of the project's schemas to the database's.
     */
    @ActionBinding
    fun connect() {
        val picked = DbmsPickerDialog(this, model.dbId).showDialog() as? PickedItem ?: return
        connector = ConnectorDialog(this, picked.selectedConnector() ?: picked.defaultConnector()).showDialog() as? Connector ?: return
    }

    /** Opens an SQL editor on the project's connection. */
    @ActionBinding(enabledFlag = "connected")
    fun sqlEditor() {
        openQueryEditor()
    }

    /** An SQL editor on the project's connection: its text docked through EditorDockItem over its panel (buttons, results). */
    private fun openQueryEditor(script: com.alravia.dbschema.schema.Script? = null): QueryEditor = QueryEditor(checkNotNull(connector) { messages.text("notConnected") }, model).also { panel ->
        panel.center = panel.resultTabs
        UnitOpener.keepScript(this, panel.editor(), script)
        @Suppress("UNCHECKED_CAST")
        panel.editor().addEventFilter(javafx.scene.input.KeyEvent.KEY_PRESSED, ScriptKeyHandler(panel, this) as javafx.event.EventHandler<javafx.scene.input.KeyEvent>)
        DockingHelper.openDockable(editorBranch, EditorDockItem(panel))
        DockingHelper.openDockable(editorBranch, panel)
        // Closing the window ends the editor's session, its open transaction rolled back.
        stage.addEventHandler(javafx.stage.WindowEvent.WINDOW_HIDDEN) { panel.queryExecutor?.let { MessageBundle.executorService.submit { it.rollback(); it.close() } } }
    }

    /** Reopens a script of the project in an SQL editor on the project's connection. */
    fun openScript(script: com.alravia.dbschema.schema.Script) {
        if (connector == null) messages.showMessage(this, "notConnected") else openQueryEditor(script)
    }

    private val editorBranch by lazy { layout.addBranch(Orientation.VERTICAL, resizableWithParent = true) }

    /** Compares the project with its database, to merge the differences either way. */
    @ActionBinding(enabledFlag = "connected")
    fun compare() = messages.runTask(CompareTask(this))

    /** Drops the selected units from the database and the project. */
    @ActionBinding(enabledFlag = "connected")
    fun dropUnits() {
        val units = getSelectedUnits()
        if (units.isNotEmpty() && messages.ask(this, "dropUnits.ask") == ButtonType.YES) messages.runTask(DeleteUnitsTask(units, this))
    }

    /** Docks the management dashboard: a page of the connected DBMS (the .html pages in data/Plugins/<DBMS>), chosen when there are several. */
    @ActionBinding(enabledFlag = "connected")
    fun managementDashboard() {
        val dbId = connector!!.dbId
        val pages = PluginDocuments.listDocuments(dbId).associateBy { it.title }
        if (pages.isEmpty()) return messages.showMessage(this, "noDashboard")
        val title = pages.keys.singleOrNull() ?: ChoiceDialog(pages.keys.first(), pages.keys).apply { initOwner(window) }.showAndWait().orElse(null) ?: return
        PluginDocuments.loadDocument(dbId, pages.getValue(title).fileName)?.let { layout.addDockable(ManagementDashboardPane(this, it), true, true, false) }
    }

    /** Imports a CSV or Excel file into a table of the connected database. */
    @ActionBinding(enabledFlag = "connected")
    fun importData() = messages.runTask(ImportDataTask.choose(this, connector!!))

    /** Opens the data of the table selected in the project tree. */
    @ActionBinding(enabledFlag = "connected")
    fun browseData() {
        val item = unitTree.getTree().selectionModel.selectedItem
        (item?.value as? TableEntity)?.let { table -> openData(table, TreeUnitHolder { item.parent?.value }) }
    }

    fun openData(table: TableEntity, holder: TreeUnitHolder): RecordPanel =
        RecordPanel(this, DatabaseTreeNode(table, holder)).also { DockingHelper.openDockable(layout.getRootBranch(), it) }

    /** A new relational data browse on the diagram in front: tables dragged from the tree onto its canvas show their rows. */
    @ActionBinding(enabledFlag = "connected")
    fun newBrowse() {
        val browse = (getDiagram() ?: model.createDiagram("Diagram")).createBrowse("Browse")
        DockingHelper.openDockable(diagramBranch, ConnectorOwner(this, browse))
    }

    /** Reads the selected schemas (all, when none is selected) again from the database and adds the tables created there. */
    @ActionBinding(enabledFlag = "connected")
    fun refreshFromDatabase() {
        val selected = getSelectedUnits().filterIsInstance<com.alravia.dbschema.schema.Schema>()
        RefreshDialog(this, selected.ifEmpty { model.schemas }).showDialog()
    }

    /** Searches a text in the tables of a schema of the database. */
    @ActionBinding(enabledFlag = "searchable")
    fun searchData() {
        DataSearchDialog(this).showDialog()
    }

    /** The SQL editor in front, else the first one open, else a new one on the project's connection. */
    fun currentTab(): QueryEditor = layout.findNodes(QueryEditor::class.java, true).firstOrNull()
        ?: layout.findNodes(QueryEditor::class.java).firstOrNull()
        ?: openQueryEditor()

    /**
     * A new diagram of all the project's tables and views, opened in its dockable.
     */
    @ActionBinding
    fun newDiagram() {
        val diagram = model.createDiagram("Diagram")
        model.schemas.forEach { schema -> schema.entities.forEach { diagram.attach(it) } }
        diagram.autoArrange(GroupMode.SIMPLE)
        openDiagram(diagram)
    }

    /** A new diagram group (a folder of diagrams), in the group selected in the project tree or at the top. */
    @ActionBinding
    fun newDiagramGroup() = DiagramGroupDialog.newGroup(this)

    /** Moves the diagram in front into a diagram group. */
    @ActionBinding(enabledFlag = "hasDiagram")
    fun moveToDiagramGroup() = getDiagram()?.let { DiagramGroupDialog.moveDiagram(this, it) }

    /** The diagram shown in front, else the project's first one; null when the project has none. */
    fun getDiagram(): Diagram? = layout.findNodes(DiagramView::class.java, true).firstOrNull()?.diagram ?: model.diagrams.firstOrNull()

    fun openDiagram(diagram: Diagram): DiagramView =
        layout.findNodes(DiagramView::class.java).firstOrNull { it.diagram === diagram }?.also { it.view.requestLayout() } ?: DiagramView(diagram).also {
            DockingHelper.openDockable(diagramBranch, it)
            // a change in the project tree (a new foreign key, say) shows on the diagram
            unitTree.getTree().root.addEventHandler(javafx.scene.control.TreeItem.treeNotificationEvent<TreeUnit>(), TreeModificationHandler(DependencyNode(diagram), it))
            // The docking lays the new branch out on the next pulse; then the tree keeps a quarter of the width.
            javafx.application.Platform.runLater { layout.getRootBranch().setDividerPositions(0.25) }
        }

    /** The query builder of the query, opened beside the diagrams. */
    fun openQuery(query: DiagramModel): QueryBuilderView = QueryBuilderView(this, query).also { DockingHelper.openDockable(diagramBranch, it) }

    /** A browse of the project on its canvas, its tables showing their rows read on the project's connection. */
    fun openBrowse(browse: BrowseDiagram) {
        if (connector == null) messages.showMessage(this, "notConnected") else DockingHelper.openDockable(diagramBranch, ConnectorOwner(this, browse))
    }

    /** The groups of the diagram in front; a double click on one edits it. */
    @ActionBinding
    fun diagramGroups() {
        getDiagram()?.let { GroupListView(this, it).showDialog() }
    }

    private var diagramBranchKept: software.coley.bentofx.layout.container.DockContainerBranch? = null

    /** Made again once the docking has taken it out, as it does with a branch left with one child (a tab closed). */
    private val diagramBranch get() = diagramBranchKept?.takeIf { it.parentContainer != null }
        ?: layout.addBranch(Orientation.VERTICAL, resizableWithParent = true).also { diagramBranchKept = it }

    /** The Git history of the folder of the project file. */
    @ActionBinding(enabledFlag = "hasFile")
    fun history() {
        val folder = model.file?.absoluteFile?.parentFile ?: return
        try {
            HistoryView.open(window, folder)
        } catch (e: Exception) {
            messages.showError(this, e.message, e)
        }
    }

    @ActionBinding
    fun close() {
        if (canClose()) stage.hide()
    }

    /**
     * Asks whether to save unsaved changes: Yes saves (and closes only when saved), No drops them,
     * Cancel keeps the window open.
     */
    fun canClose(): Boolean {
        if (!isModified()) return true
        val alert = Alert(Alert.AlertType.CONFIRMATION, messages.getString("saveChanges.text", model.name), ButtonType.YES, ButtonType.NO, ButtonType.CANCEL)
        alert.initOwner(window)
        alert.headerText = null
        alert.dialogPane.stylesheets.addAll(ThemeManager.get().stylesheets())
        return when (alert.showAndWait().orElse(ButtonType.CANCEL)) {
            ButtonType.YES -> {
                if (model.file == null) model.file = chooseFile() ?: return false
                try {
                    saveProject()
                    true
                } catch (e: Exception) {
                    messages.showError(this, e.localizedMessage, e)
                    false
                }
            }
            ButtonType.NO -> true
            else -> false
        }
    }

    companion object {
        @JvmStatic
        fun logger(): LogWrapper = LOG

        /** One watch service for every project window, with its thread, made on first use. */
        private val watchServiceDelegate = lazy {
            FileSystems.getDefault().newWatchService().also { service ->
                Thread({ watchLoop(service) }, "project-file-watch").apply { isDaemon = true }.start()
            }
        }
        private val watched = CopyOnWriteArrayList<Workspace2>()

        @Volatile
        private var watchCounter = 0

        @JvmStatic
        fun getWatchServiceDelegate(): Lazy<WatchService> = watchServiceDelegate

        /** How many changes of project files made outside the program were noticed. */
        @JvmStatic
        fun getWatchCounter(): Int = watchCounter

        @JvmStatic
        fun setWatchCounter(value: Int) {
            watchCounter = value
        }

        private fun watchLoop(service: WatchService) {
            while (true) {
                val key = service.take()
                // lets a write in progress end, so that its events come as one change
                Thread.sleep(300)
                val dir = key.watchable() as Path
                val changed = key.pollEvents().mapNotNull { (it.context() as? Path)?.let { name -> dir.resolve(name).normalize() } }.toSet()
                key.reset()
                watched.filter { it.model.file?.absoluteFile?.toPath()?.normalize() in changed }.forEach { Platform.runLater(it::checkFileOnDisk) }
            }
        }
    }
}
