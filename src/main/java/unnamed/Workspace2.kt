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
import javafx.scene.control.MenuBar
import javafx.scene.input.KeyCombination
import javafx.scene.layout.BorderPane
import javafx.stage.Stage
import java.io.File
import java.io.StringWriter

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
        layout.installEventHandlers()
        unitTree = UnitTree(this)
        DockingHelper.openDockable(layout.addBranch(Orientation.VERTICAL, resizableWithParent = false), unitTree)
        (root as BorderPane).apply {
            top = MenuBar(file, messages.createMenu("sql").apply { items.addAll(messages.createMenuItem("connect"), messages.createMenuItem("sqlEditor"), messages.createMenuItem("browseData")) }, diagram, sync)
            center = layout.getRootBranch()
        }
        messages.registerFlag("connected") { connector != null }
        messages.refresh()
        if (Configuration.enableAi.isEnabled()) AppWindow(this)
        stage.scene = this
        stage.setOnCloseRequest { if (!canClose()) it.consume() }
        // The welcome window comes back when the last project window closes.
        stage.setOnHidden { WindowManager.toggleMainWindow(false) }
        updateTitle()
    }

    companion object {
        @JvmStatic
        fun logger(): LogWrapper = LOG
    }

    fun project(): Project = model

    fun getProject(): Project = model

    fun messages(): MessageBundle = messages

    fun dialogHost(): DialogHost = object : DialogHost { override val rx = messages }

    fun getMessageBundle(): MessageBundle = messages

    fun getLayout(): DockLayout = layout

    fun getUnitTree(): UnitTree = unitTree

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
            messages.runTask(SaveTask(this))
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
        DockingHelper.openDockable(layout.getRootBranch(), QueryEditor(connector!!))
    }

    /** Compares the project with its database, to merge the differences either way. */
    @ActionBinding(enabledFlag = "connected")
    fun compare() = messages.runTask(CompareTask(this))

    /** Drops the selected units from the database and the project. */
    @ActionBinding(enabledFlag = "connected")
    fun dropUnits() {
        val units = getSelectedUnits()
        if (units.isNotEmpty() && messages.ask(this, "dropUnits.ask") == ButtonType.YES) messages.runTask(DeleteUnitsTask(units, this))
    }

    /** Opens the data of the table selected in the project tree. */
    @ActionBinding(enabledFlag = "connected")
    fun browseData() {
        val item = unitTree.getTree().selectionModel.selectedItem
        (item?.value as? TableEntity)?.let { table -> openData(table, TreeUnitHolder { item.parent?.value }) }
    }

    fun openData(table: TableEntity, holder: TreeUnitHolder): RecordPanel =
        RecordPanel(this, DatabaseTreeNode(table, holder)).also { DockingHelper.openDockable(layout.getRootBranch(), it) }

    /** The SQL editor in front, else the first one open, else a new one on the project's connection. */
    fun currentTab(): QueryEditor = layout.findNodes(QueryEditor::class.java, true).firstOrNull()
        ?: layout.findNodes(QueryEditor::class.java).firstOrNull()
        ?: QueryEditor(checkNotNull(connector) { messages.text("notConnected") }).also { DockingHelper.openDockable(layout.getRootBranch(), it) }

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

    /** The diagram shown in front, else the project's first one; null when the project has none. */
    fun getDiagram(): Diagram? = layout.findNodes(DiagramView::class.java, true).firstOrNull()?.diagram ?: model.diagrams.firstOrNull()

    fun openDiagram(diagram: Diagram): DiagramView =
        DiagramView(diagram).also {
            DockingHelper.openDockable(diagramBranch, it)
            // The docking lays the new branch out on the next pulse; then the tree keeps a quarter of the width.
            javafx.application.Platform.runLater { layout.getRootBranch().setDividerPositions(0.25) }
        }

    private val diagramBranch by lazy {
        layout.addBranch(Orientation.VERTICAL, resizableWithParent = true)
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
}
