package unnamed

import com.alravia.dbschema.dbms.sync.engine.diffs.AbstractDiff
import com.alravia.dbschema.dbms.sync.engine.nodes.SyncPair
import com.alravia.dbschema.dbms.sync.engine.nodes.SyncPrioritizable
import com.alravia.dbschema.diagram.model.AbstractUnit
import javafx.beans.value.ChangeListener
import javafx.event.EventHandler
import javafx.scene.control.TextField
import javafx.scene.control.TreeTableCell
import javafx.scene.input.KeyEvent
import javafx.scene.input.MouseEvent

/**
 * The name cell of the compare tree: a double click on a pair or difference whose unit the project has
 * opens a text field on that unit's name, the name it takes in the database. Enter or leaving the field
 * renames the unit in the project (then [renamed] runs); Escape cancels.
 */
class TreeNodeEditor(private val renamed: () -> Unit) : TreeTableCell<Any?, String>() {

    init {
        addEventHandler(MouseEvent.MOUSE_CLICKED) { if (it.clickCount == 2) startEdit() }
    }

    private fun unitOf(node: SyncPrioritizable?): AbstractUnit? = when (node) {
        is SyncPair -> node.getUnit(Side.left)
        is AbstractDiff -> node.pair.getUnit(Side.left)
        else -> null
    }

    override fun updateItem(item: String?, empty: Boolean) {
        super.updateItem(item, empty)
        text = if (empty) null else item
        if (!isEditing) graphic = null
    }

    override fun startEdit() {
        val node = tableRow?.item as? SyncPrioritizable
        val unit = unitOf(node) ?: return
        // The tree is editable only while the edit this call starts lasts, so a single click never starts one.
        treeTableView.isEditable = true
        super.startEdit()
        if (!isEditing) return run { treeTableView.isEditable = false }
        val field = TextField(unit.name)
        val focusListener = ChangeListener<Boolean?> { _, _, focused -> if (focused == false && isEditing) commitEdit(node, field.text) }
        field.focusedProperty().addListener(focusListener)
        field.onKeyPressed = EditKeyListener(field, focusListener, this, node) as EventHandler<in KeyEvent>
        text = null
        graphic = field
        field.requestFocus()
        field.selectAll()
    }

    fun commitEdit(node: SyncPrioritizable?, text: String) {
        if (!isEditing) return
        unitOf(node)?.rename(text)
        commitEdit(node.toString())
        treeTableView.isEditable = false
        renamed()
    }

    override fun cancelEdit() {
        super.cancelEdit()
        treeTableView?.isEditable = false
        graphic = null
        text = item
    }
}
