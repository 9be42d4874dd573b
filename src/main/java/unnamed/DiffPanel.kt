package unnamed

import com.alravia.dbschema.dbms.sync.engine.diffs.AbstractDiff
import com.alravia.dbschema.dbms.sync.engine.nodes.SyncPair
import com.alravia.dbschema.dbms.sync.model.SyncFilter
import javafx.beans.property.ReadOnlyStringWrapper
import javafx.scene.Node
import javafx.scene.control.Label
import javafx.scene.control.TextField
import javafx.scene.control.TreeItem
import javafx.scene.control.TreeTableColumn
import javafx.scene.control.TreeTableView
import javafx.scene.layout.BorderPane
import javafx.scene.layout.Priority
import javafx.scene.layout.VBox
import javafx.stage.Modality
import javafx.stage.Window

/**
 * The differences of a sync pair as a tree, with a column of toggles on each side: merge into the
 * project on the left, commit into the database on the right (enabled only with commitEnabled). OK
 * merges the differences toggled to the left into the workspace project; the dialog commits nothing
 * itself, its caller reads the right-hand toggles from the pair.
 */
class DiffPanel(
    private val workspace: Workspace2,
    window: Window?,
    val pair: SyncPair,
    private val commitEnabled: Boolean,
    private val kind: ItemKind,
    private val title: String? = null,
    modal: Boolean = false,
) : BaseDialog(window, if (modal) Modality.APPLICATION_MODAL else Modality.WINDOW_MODAL) {

    val treeTable = TreeTableView<Any?>()

    /** The row of the last toggle click, where a Shift or Ctrl click range starts. */
    var anchorIndex = -1

    private val details = Label()

    override fun createContentPane(): Node {
        val root = DiffTreeItem(pair)
        val nameColumn = TreeTableColumn<Any?, String>(rx.text("differenceColumn"))
        nameColumn.setCellValueFactory { ReadOnlyStringWrapper(it.value.value?.toString()) }
        nameColumn.prefWidth = 420.0
        nameColumn.setCellFactory { TreeNodeEditor { workspace.getUnitTree().refresh() } }
        @Suppress("UNCHECKED_CAST")
        treeTable.columns.addAll(
            ActionColumn(this, Side.left, DiffAction.toLeft) as TreeTableColumn<Any?, *>,
            nameColumn,
            ActionColumn(this, Side.right, DiffAction.toRight, !commitEnabled) as TreeTableColumn<Any?, *>,
        )
        @Suppress("UNCHECKED_CAST")
        treeTable.root = root as TreeItem<Any?>
        treeTable.isShowRoot = false
        treeTable.treeColumn = nameColumn
        treeTable.selectionModel.selectedItemProperty().addListener { _, _, item -> updateSelection(item?.value as SyncActionNode?) }
        val filter = TextField().apply { promptText = rx.text("filter") }
        filter.textProperty().addListener { _, _, text -> root.applyFilter(DiffFilter(text)) }
        VBox.setVgrow(treeTable, Priority.ALWAYS)
        title?.let { setTitle(rx.getString("titleOf", it)) }
        return BorderPane(VBox(6.0, filter, treeTable), null, null, details, null).apply { setPrefSize(760.0, 480.0) }
    }

    /** Shows both sides of the selected difference. */
    fun updateSelection(item: SyncActionNode?) {
        details.text = if (item is AbstractDiff) {
            rx.getString("details", item.getDiffString(Side.left), item.getDiffString(Side.right))
        } else ""
    }

    override fun apply(): DialogResult {
        pair.mergeInto(Side.left, SyncFilter { it.action != DiffAction.toLeft })
        workspace.project().refresh()
        workspace.getUnitTree().refresh()
        return DialogResult.CLOSE
    }
}
