package unnamed

import com.alravia.dbschema.diagram.model.Group
import com.alravia.dbschema.schema.Diagram
import javafx.scene.Node
import javafx.scene.control.ListCell
import javafx.scene.control.ListView
import javafx.scene.input.MouseEvent

/**
 * The groups of a diagram by name; a double click on one opens its edit dialog (DoubleClickHandler).
 */
class GroupListView(val workspace: Workspace2, diagram: Diagram) : BaseDialog(workspace) {

    val groupView = ListView<Group>().apply {
        items.setAll(diagram.groups)
        setCellFactory {
            object : ListCell<Group>() {
                override fun updateItem(item: Group?, empty: Boolean) {
                    super.updateItem(item, empty)
                    text = if (empty) null else item?.name
                }
            }
        }
        addEventHandler(MouseEvent.MOUSE_CLICKED, DoubleClickHandler(this@GroupListView))
        // after the edit dialog closed, the list shows the group's new name
        addEventHandler(MouseEvent.MOUSE_CLICKED) { refresh() }
        setPrefSize(300.0, 300.0)
    }

    override fun createContentPane(): Node = groupView

    override fun createButtons() = addCloseButton()

    override fun apply(): DialogResult = DialogResult.CLOSE
}
