package unnamed

import javafx.beans.value.ChangeListener
import javafx.event.EventHandler
import javafx.scene.control.TableCell
import javafx.scene.control.TextField
import javafx.scene.input.KeyEvent
import javafx.scene.input.MouseEvent

/**
 * A cell of the data browser: shows the value (NULL for none) and edits it in a text field; Enter or
 * leaving the field commits, Escape cancels. An Alt double-click runs the column's action.
 */
class CellEditor(private val columnDef: ColumnDef, private val editable: Boolean, private val action: () -> Unit) :
    TableCell<Any?, Any?>() {

    init {
        addEventHandler(MouseEvent.MOUSE_CLICKED, TableCellDoubleClickHandler(this) as EventHandler<in MouseEvent>)
        addEventHandler(MouseEvent.MOUSE_CLICKED) { if (it.clickCount == 2 && it.isAltDown) action() }
    }

    override fun updateItem(item: Any?, empty: Boolean) {
        super.updateItem(item, empty)
        styleClass.remove("browse-unsaved")
        if (empty) {
            text = null
        } else {
            text = item?.toString() ?: "NULL"
            val row = tableRow?.item as? PropertyStore
            if (row != null && (tableView as? RecordTable)?.panel?.data()?.isEdited(row, columnDef) == true) styleClass.add("browse-unsaved")
        }
        if (!isEditing) graphic = null
    }

    override fun startEdit() {
        if (!editable) return
        super.startEdit()
        if (!isEditing) return
        val field = TextField(item?.toString() ?: "")
        val focusListener = ChangeListener<Boolean> { _, _, focused -> if (!focused && isEditing) commit(this, field, String::class.java) }
        field.focusedProperty().addListener(focusListener)
        field.onKeyPressed = TextFieldKeyHandler(field, focusListener, this, String::class.java) as EventHandler<in KeyEvent>
        text = null
        graphic = field
        field.requestFocus()
        field.selectAll()
    }

    override fun cancelEdit() {
        super.cancelEdit()
        graphic = null
        text = item?.toString() ?: "NULL"
    }

    companion object {
        @JvmStatic
        fun canCommit(cell: CellEditor): Boolean = cell.isEditing

        /** Commits the field's text; an empty field gives no value (NULL). */
        @JvmStatic
        fun commit(cell: CellEditor, field: TextField, type: Class<*>) {
            cell.commitEdit(field.text.takeIf { it.isNotEmpty() }?.let { type.cast(it) })
        }
    }
}
