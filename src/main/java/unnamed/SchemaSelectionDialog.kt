package unnamed

import com.alravia.dbschema.diagram.model.TreeSelection
import com.alravia.dbschema.diagram.model.TreeUnit
import com.alravia.dbschema.schema.Project
import javafx.scene.Node
import javafx.scene.control.CheckBoxTreeItem
import javafx.scene.control.TreeView
import javafx.scene.control.cell.CheckBoxTreeCell

/**
 * Chooses tables and views of the project: its schemas with their tables and views, each with a check
 * box (a schema checks all of its own). The selection is the checked tables and views; none when
 * cancelled.
 */
class SchemaSelectionDialog(
    workspace: Workspace2,
    private val dialogTitle: String,
    project: Project,
    initial: TreeSelection?,
    private val multiple: Boolean,
) : BaseDialog(workspace) {
    private val root = CheckBoxTreeItem<TreeUnit>(project).apply {
        isExpanded = true
        project.schemas.forEach { schema ->
            children.add(CheckBoxTreeItem<TreeUnit>(schema).apply {
                isExpanded = true
                schema.entities.forEach { entity -> children.add(CheckBoxTreeItem<TreeUnit>(entity, null, initial?.units?.contains(entity) == true)) }
            })
        }
    }
    var isCancelled = true
        private set
    var selection = TreeSelection(emptyList())
        private set

    override fun createContentPane(): Node {
        title = dialogTitle
        return TreeView(root).apply {
            cellFactory = CheckBoxTreeCell.forTreeView()
            setPrefSize(360.0, 420.0)
        }
    }

    override fun apply(): DialogResult {
        val checked = root.children.flatMap { it.children }.filter { (it as CheckBoxTreeItem<TreeUnit>).isSelected }.map { it.value }
        selection = TreeSelection(if (multiple) checked else checked.take(1))
        isCancelled = false
        return DialogResult.CLOSE
    }
}
