package unnamed

import com.alravia.dbschema.diagram.model.TreeUnit
import java.sql.SQLException
import javafx.scene.Node
import javafx.scene.control.Alert
import javafx.scene.control.TreeItem
import javafx.util.Callback
import javafx.scene.control.SelectionMode
import javafx.scene.control.TreeTableColumn
import javafx.scene.control.TreeTableView
import javafx.scene.layout.BorderPane

/**
 * The project tree: schemas, their folders and units, docked on the left of the workspace.
 */
class UnitTree(private val workspace: Workspace2) : BorderPane(), Dockable2 {

    private val rootItem = TreeItemCache(workspace.project())
    private val tree = TreeTableView<TreeUnit>(rootItem)
    private val contextMenu = javafx.scene.control.ContextMenu()
    /** The project's own row, above its schemas; filled again after each change in the tree. */
    private val rootCell = UnitTreeTableCell(false)

    init {
        val column = TreeTableColumn<TreeUnit, TreeUnit>()
        column.setCellValueFactory { it.value.valueProperty() }
        column.setCellFactory { SchemaTreeCell(this) }
        tree.columns.add(column)
        tree.columnResizePolicy = TreeTableView.CONSTRAINED_RESIZE_POLICY_FLEX_LAST_COLUMN
        tree.selectionModel.selectionMode = SelectionMode.MULTIPLE
        tree.styleClass.add("unit-tree")
        // A double click on a table of a connected project opens its data.
        tree.setOnMouseClicked { if (it.clickCount == 2 && tree.editingCell == null && workspace.connector != null && tree.selectionModel.selectedItem?.value is TableEntity) workspace.browseData() }
        // A double click on a diagram of a diagram group opens it.
        tree.addEventHandler(javafx.scene.input.MouseEvent.MOUSE_CLICKED) { if (it.clickCount == 2) (tree.selectionModel.selectedItem?.value as? com.alravia.dbschema.schema.Diagram)?.let { d -> UnitOpener.open(workspace, d) } }
        id = "Project"
        tree.onContextMenuRequested = ContextMenuHandler2(this)
        center = tree
        top = rootCell.apply { maxWidth = Double.MAX_VALUE }
        tree.isShowRoot = false
        rootCell.populate(rootItem.value, false)
        rootItem.addEventHandler(TreeItem.treeNotificationEvent<TreeUnit>(), TreeModificationHandler2(rootCell, this))
        refresh()
        rootItem.isExpanded = true
        rootItem.children.forEach { it.isExpanded = true }
        rootItem.addEventHandler(TreeItem.branchExpandedEvent<TreeUnit>()) { loadFolder(it.treeItem.value) }
    }

    /** Opening a folder that loads from the database starts its task on a session of the project's connection. */
    private fun loadFolder(unit: TreeUnit?) {
        val factory = unit as? TaskFactory ?: return
        val connector = workspace.connector ?: return
        val session = try {
            connector.startEnvoy("Explorer")
        } catch (e: SQLException) {
            return Alert(Alert.AlertType.ERROR, connector.getPlainMessageAndAdvice(e)).show()
        }
        val task = factory.createTask(session, Callback<Any?, Any?> { refresh() }, Callback<Any?, Any?> {
            session.close()
            Alert(Alert.AlertType.ERROR, session.lastError).show()
        }) ?: return session.close()
        Thread(task, "Explorer").apply { isDaemon = true }.start()
    }

    fun getTree(): TreeTableView<TreeUnit> = tree

    companion object {
        @JvmStatic
        fun getWorkspace(owner: UnitTree): Workspace2 = owner.workspace

        @JvmStatic
        fun getContextMenu(owner: UnitTree): javafx.scene.control.ContextMenu = owner.contextMenu

        @JvmStatic
        fun getTree(owner: UnitTree): TreeTableView<TreeUnit> = owner.tree

        @JvmStatic
        fun getRootUnit(owner: UnitTree): TreeUnit = owner.rootItem.value
    }

    fun getSelectedUnits(): List<TreeUnit> = tree.selectionModel.selectedItems.mapNotNull { it?.value }

    /**
     * Brings the tree in line with the project after units were added, renamed or removed.
     */
    fun refresh() {
        rootItem.refresh(FilterCriteria(), true)
        tree.refresh()
    }

    fun refresh(unit: TreeUnit) = refresh()

    override fun getSide(): DockSide = DockSide.LEFT

    override fun getContent(): Node = this

    override fun getHeader(): Node = AppContext.folderIcon().graphic()

    override fun getLeafId(): String = "Project"

    override fun isFloatable(): Boolean = false

    override fun isClosable(): Boolean = false
}
