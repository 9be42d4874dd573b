package unnamed

import com.alravia.dbschema.diagram.model.AbstractUnit
import javafx.event.EventHandler
import javafx.scene.control.TextField
import javafx.scene.input.KeyEvent
import javafx.scene.input.MouseEvent

/**
 * A cell of the project tree that renames its unit in place: a double click with Shift or Ctrl held
 * opens a text field on the name; Enter renames the unit, Escape cancels.
 */
open class EditableTreeCell : UnitTreeTableCell(true) {

    init {
        addEventHandler(MouseEvent.MOUSE_CLICKED, TreeCellDoubleClickHandler(this) as EventHandler<in MouseEvent>)
    }

    override fun startEdit() {
        val unit = item as? AbstractUnit ?: return
        // The tree is editable only while the edit this call starts lasts, so a single click never starts one.
        treeTableView.isEditable = true
        super.startEdit()
        if (!isEditing) return run { treeTableView.isEditable = false }
        val field = TextField(unit.name)
        field.onKeyPressed = EnterEscapeKeyHandler2({ commitName(unit, field.text) }, this) as EventHandler<in KeyEvent>
        text = null
        graphic = field
        field.requestFocus()
        field.selectAll()
    }

    private fun commitName(unit: AbstractUnit, name: String) {
        if (!isEditing) return
        unit.rename(name)
        commitEdit(unit)
        treeTableView.isEditable = false
        treeTableView.refresh()
    }

    override fun cancelEdit() {
        super.cancelEdit()
        treeTableView?.isEditable = false
        updateUnit(item, isEmpty)
    }
}
