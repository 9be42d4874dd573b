package unnamed

import com.alravia.dbschema.diagram.model.Group
import com.alravia.dbschema.schema.Diagram
import javafx.collections.FXCollections
import javafx.scene.Node
import javafx.scene.control.Label
import javafx.scene.control.ListCell
import javafx.scene.control.ListView
import javafx.scene.control.TextField
import javafx.scene.input.MouseEvent
import javafx.scene.layout.GridPane

typealias LineTypeListView = GroupEditDialog

/**
 * Edits a diagram group: its name, its tables (a double click moves a table between the diagram's
 * other tables and the group's) and the text the diagram's relation lines show (LineTypeCell). OK
 * applies them to the diagram and repaints it.
 */
class GroupEditDialog(private val workspace: Workspace2, private val group: Group) : BaseDialog(workspace) {

    private val diagram: Diagram = workspace.project().diagrams.first { group in it.groups }
    private val nameField = TextField(group.name)
    private val otherTables = ListView(FXCollections.observableArrayList(diagram.depicts.filter { it.group !== group }.map { it.entity })).apply {
        addEventHandler(MouseEvent.MOUSE_CLICKED, AddTableClickHandler(this@GroupEditDialog))
    }
    private val groupTables = ListView(FXCollections.observableArrayList(group.depicts.map { it.entity })).apply {
        addEventHandler(MouseEvent.MOUSE_CLICKED, RemoveTableClickHandler(this@GroupEditDialog))
    }
    private val lineTypes = ListView(FXCollections.observableArrayList(ReferenceLabel.entries)).apply {
        @Suppress("UNCHECKED_CAST")
        setCellFactory { LineTypeCell(this@GroupEditDialog) as ListCell<ReferenceLabel> }
        selectionModel.select(diagram.lineTextType)
        prefHeight = 110.0
    }

    /** The table chosen among the diagram's other tables goes into the group's list. */
    fun addTable() = move(otherTables, groupTables)

    /** The table chosen in the group's list goes back to the diagram's other tables. */
    fun removeTable() = move(groupTables, otherTables)

    private fun <T> move(from: ListView<T>, to: ListView<T>) {
        val item = from.selectionModel.selectedItem ?: return
        from.items.remove(item)
        to.items.add(item)
    }

    override fun createContentPane(): Node = GridPane().apply {
        hgap = 10.0
        vgap = 6.0
        add(Label(rx.text("name")), 0, 0)
        add(nameField, 1, 0)
        add(Label(rx.text("otherTables")), 0, 1)
        add(Label(rx.text("groupTables")), 1, 1)
        add(otherTables, 0, 2)
        add(groupTables, 1, 2)
        add(Label(rx.text("lineType")), 0, 3)
        add(lineTypes, 0, 4, 2, 1)
        otherTables.setPrefSize(220.0, 220.0)
        groupTables.setPrefSize(220.0, 220.0)
    }

    override fun apply(): DialogResult {
        group.name = nameField.text
        groupTables.items.mapNotNull { diagram.getDepictFor(it) }.filter { it.group !== group }.forEach { UnitContextMenu.joinGroup(group, it) }
        val left = group.depicts.filter { it.entity !in groupTables.items }
        left.forEach { it.group = null }
        group.depicts.removeAll(left)
        // the group shrinks round the tables it keeps
        if (left.isNotEmpty() && group.depicts.isNotEmpty()) {
            val x = group.depicts.minOf { it.position.rectX } - 20
            val y = group.depicts.minOf { it.position.rectY } - 30
            group.position.setBounds(x, y, group.depicts.maxOf { it.position.rectX + it.position.rectWidth } + 20 - x,
                group.depicts.maxOf { it.position.rectY + it.position.rectHeight } + 20 - y)
        }
        lineTypes.selectionModel.selectedItem?.let { diagram.lineTextType = it }
        DrawingRouter.route(diagram)
        workspace.openDiagram(diagram).view.paint()
        return DialogResult.CLOSE
    }
}
