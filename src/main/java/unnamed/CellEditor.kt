package unnamed

import javafx.beans.value.ChangeListener
import javafx.event.EventHandler
import javafx.scene.control.TableCell
import javafx.scene.control.TextField
import javafx.scene.input.KeyEvent
import javafx.scene.input.MouseEvent

/**
 * A cell of the data browser: shows the value (NULL for none) and edits it in a text field (JSON, XML and long
 * text in a code editor); Enter or leaving the field commits, Escape cancels. An Alt double-click runs the column's action.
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
        val column = columnDef.attribute() as? com.alravia.dbschema.schema.Column
        if (column != null && (columnDef.type == java.sql.Types.BOOLEAN || columnDef.type == java.sql.Types.BIT)) return startChoice(column)
        if (columnDef.type == java.sql.Types.DATE) return startDate()
        val language = when (columnDef.attribute()?.dataType?.valueType) {
            ColumnType2.JSON -> SyntaxLanguage.Json
            ColumnType2.XML -> SyntaxLanguage.XML
            ColumnType2.CLOB -> SyntaxLanguage.PlainText
            else -> null
        }
        if (language != null) return startCode(language)
        val field = TextField(item?.toString() ?: "")
        val focusListener = ChangeListener<Boolean> { _, _, focused -> if (!focused && isEditing) commit(this, field, String::class.java) }
        field.focusedProperty().addListener(focusListener)
        field.onKeyPressed = TextFieldKeyHandler(field, focusListener, this, String::class.java) as EventHandler<in KeyEvent>
        text = null
        graphic = field
        field.requestFocus()
        field.selectAll()
    }

    /** A true/false column edits in a list of true, false and (where the column takes it) NULL. */
    private fun startChoice(column: com.alravia.dbschema.schema.Column) {
        val combo = javafx.scene.control.ComboBox<Any?>(javafx.collections.FXCollections.observableArrayList<Any?>(listOfNotNull("true", "false", "NULL".takeUnless { column.isMandatory })))
        combo.value = item?.toString() ?: "NULL"
        combo.setCellFactory {
            object : javafx.scene.control.ListCell<Any?>() {
                init { onKeyPressed = ListCellEscapeHandler(this@CellEditor) as EventHandler<in KeyEvent> }
                override fun updateItem(value: Any?, empty: Boolean) {
                    super.updateItem(value, empty)
                    text = if (empty) null else value?.toString()
                }
            }
        }
        val focusListener = ChangeListener<Boolean> { _, _, focused -> if (!focused && isEditing) commit(this, combo, column) }
        combo.focusedProperty().addListener(focusListener)
        combo.onKeyPressed = ComboBoxKeyHandler(combo, focusListener, this, column) as EventHandler<in KeyEvent>
        text = null
        graphic = combo
        combo.requestFocus()
    }

    /**
     * A JSON, XML or long text column edits in a code editor: Enter commits, Shortcut+Enter breaks the line,
     * Escape cancels, leaving the editor commits.
     */
    private fun startCode(language: SyntaxLanguage) {
        val editor = CodeEditor(language)
        editor.setText(item?.toString() ?: "")
        editor.prefHeight = editor.lineHeight() * 6
        val skin = editor.editorSkin()
        val focusListener = ChangeListener<Boolean> { _, _, focused -> if (!focused && isEditing) commit(this, skin, String::class.java) }
        skin.focusedProperty().addListener(focusListener)
        editor.addEventFilter(KeyEvent.KEY_PRESSED, TypeCellKeyHandler(skin, focusListener, this, String::class.java) as EventHandler<in KeyEvent>)
        text = null
        graphic = editor
        editor.requestFocus()
    }

    /** A date column edits in a date picker; Enter or leaving it commits, Escape cancels. */
    private fun startDate() {
        val picker = FocusableControl()
        picker.value = (item as? java.sql.Date)?.toLocalDate() ?: item as? java.time.LocalDate
        val focusListener = ChangeListener<Boolean> { _, _, focused -> if (!focused && isEditing) commit(picker, true, this) }
        picker.focusedProperty().addListener(focusListener)
        picker.addEventFilter(KeyEvent.KEY_PRESSED, EnterEscapeKeyHandler(picker, focusListener, this, true) as EventHandler<in KeyEvent>)
        picker.editor.addEventHandler(KeyEvent.KEY_RELEASED, ClearKeyHandler(picker) as EventHandler<in KeyEvent>)
        text = null
        graphic = picker
        picker.requestFocus()
    }

    /** A commit from the editor (Enter) leaves the focus in the grid, so that Ctrl+S and Ctrl+Z reach the browser. */
    override fun commitEdit(newValue: Any?) {
        val keepFocus = graphic?.isFocused == true
        super.commitEdit(newValue)
        if (keepFocus) tableView?.requestFocus()
    }

    override fun cancelEdit() {
        super.cancelEdit()
        graphic = null
        text = item?.toString() ?: "NULL"
    }

    companion object {
        @JvmStatic
        fun canCommit(cell: CellEditor): Boolean = cell.isEditing

        /** Commits the date (read from the typed text first when commitOnExit); no date gives NULL. */
        @JvmStatic
        fun commit(control: FocusableControl, commitOnExit: Boolean, cell: CellEditor) {
            if (commitOnExit) FocusableControl.takeTypedDate(control)
            cell.commitEdit(control.value?.let { java.sql.Date.valueOf(it) })
        }

        /** Commits the choice: true or false, NULL as no value. */
        @JvmStatic
        fun commit(cell: CellEditor, combo: javafx.scene.control.ComboBox<*>, column: com.alravia.dbschema.schema.Column) {
            cell.commitEdit(combo.value?.toString()?.takeIf { it != "NULL" }?.toBoolean())
        }

        /** Commits the code editor's text; an empty editor gives no value (NULL). */
        @JvmStatic
        fun commit(cell: CellEditor, skin: CodeEditorSkin, type: Class<*>) {
            cell.commitEdit((skin.skinnable as CodeEditor).getText().takeIf { it.isNotEmpty() }?.let { type.cast(it) })
        }

        /** Commits the field's text; an empty field gives no value (NULL). */
        @JvmStatic
        fun commit(cell: CellEditor, field: TextField, type: Class<*>) {
            cell.commitEdit(field.text.takeIf { it.isNotEmpty() }?.let { type.cast(it) })
        }
    }
}
