package unnamed

import com.alravia.dbschema.schema.Diagram
import com.alravia.dbschema.schema.DiagramGroup
import javafx.scene.control.ListCell
import javafx.scene.control.ListView

/**
 * Chooses the diagram group a diagram moves into: the project's groups, each shown by its path
 * (DiagramGroupCell).
 */
internal class DiagramGroupDialog(private val workspace: Workspace2, private val diagram: Diagram) : BaseDialog(workspace.window) {
    val groups = ListView<DiagramGroup>()

    init {
        groups.items.addAll(workspace.project().diagramGroups.flatMap { listOf(it) + it.collectDiagramGroups().map { group -> group as DiagramGroup } })
        @Suppress("UNCHECKED_CAST")
        groups.setCellFactory { DiagramGroupCell() as ListCell<DiagramGroup> }
        groups.selectionModel.select(diagram.parentDiagramGroup ?: groups.items.firstOrNull())
    }

    override fun createContentPane() = groups

    public override fun apply(): DialogResult {
        val group = groups.selectionModel.selectedItem ?: return DialogResult.DO_NOT_CLOSE
        diagram.parentDiagramGroup?.remove(diagram)
        group.add(diagram)
        return DialogResult.CLOSE
    }

    companion object {
        /** A new diagram group, named by the user: in the group selected in the project tree, else at the top of the project. */
        fun newGroup(workspace: Workspace2) {
            val dialog = TextInputDialog(workspace.window, "Group")
            workspace.messages().register("unitName", dialog)
            if (!dialog.showDialogIsResultOkDone()) return
            val name = dialog.text.trim().ifEmpty { return UnitContextMenu.refuseEmptyName(workspace.messages()) }
            val parent = workspace.getSelectedUnits().firstOrNull() as? DiagramGroup
            parent?.createDiagramGroup(name, ColumnPolicy.generateKey()) ?: workspace.project().createDiagramGroup(name, ColumnPolicy.generateKey())
            workspace.refreshTree()
        }

        /** Moves the diagram in front into the group chosen; without groups, tells how to make one. */
        fun moveDiagram(workspace: Workspace2, diagram: Diagram) {
            if (workspace.project().diagramGroups.isEmpty()) return workspace.messages().showMessage(workspace, "noDiagramGroup")
            DiagramGroupDialog(workspace, diagram).showDialog()
            workspace.refreshTree()
        }
    }
}
