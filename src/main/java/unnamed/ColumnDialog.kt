/*
 * Lets the user pick one column from a column tree flattened into a single combo box. The init
 * block registers the dialog with the host's rx under a fixed key, fills and configures the box,
 * and installs a result converter. When the user confirms, apply stores the current combo-box
 * value in result. The converter then hands that value back only when the closing button is an
 * OK-type button.
 */
package unnamed

import com.alravia.dbschema.schema.Column

import javafx.scene.Node
import javafx.scene.control.ButtonBar
import javafx.scene.control.ButtonType
import javafx.scene.control.ComboBox
import javafx.scene.layout.VBox
import javafx.stage.Window
import javafx.util.Callback

internal class ColumnDialog(
    private val host: DialogHost,
    window: Window,
    list: ArrayList<Column>,
) : BaseDialog(window) {

    private val columnBox = ComboBox<Column>()

    init {
        host.rx.register("addColumnDialog", this)
        // Fills the box depth-first, so each parent comes right before its own sub-columns: [A
        // with sub-column x, B] becomes A, x, B.
        populateItems(columnBox, list)
        configure(columnBox)
        resultConverter = Callback { resultColumn(this, it) }
    }

    // Adds each column and, recursively, its sub-columns.
    fun populateItems(box: ComboBox<Column>, list: List<Column>) {
        for (column in list) {
            box.items.add(column)
            populateItems(box, column.subColumns)
        }
    }

    override fun createContentPane(): Node {
        return VBox().withVBoxSpacing().withVBoxPadding().addPaneChild(columnBox)
    }

    override fun createButtons() {
        addOkButton()
        addCancelButton()
    }

    override fun apply(): DialogResult {
        result = columnBox.value
        return DialogResult.CLOSE
    }

    companion object {
        private fun resultColumn(dialog: ColumnDialog, type: ButtonType?): Column? {
            // Cancel, or a null button type, yields null even when a column is selected in the
            // box.
            return if (type != null && type.buttonData == ButtonBar.ButtonData.OK_DONE) dialog.result as Column? else null
        }
    }
}
