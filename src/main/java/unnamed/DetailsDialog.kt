/*
 * The constructor does all the work: it finds the result column with the attribute's name, reads
 * it from the selected row and opens a non-blocking alert owned by the workspace window.
 */
package unnamed

import javafx.scene.control.Alert
import javafx.scene.control.TextArea

/** Shows the whole value of a column in the selected row, with the column's type. */
class DetailsDialog(parent: Workspace2, view: DbTableView, attribute: Attribute) {
    init {
        val column = view.model.result().properties.firstOrNull { it.name == attribute.name }
        val value = column?.let { (view.selectionModel.selectedItem as? PropertyStore)?.get(it) }
        Alert(Alert.AlertType.INFORMATION).apply {
            initOwner(parent.window)
            title = attribute.name
            headerText = attribute.name + " " + (column?.info ?: attribute.typeString)
            // No matching column, no selected row or a null value all read as NULL.
            dialogPane.content = TextArea(value?.toString() ?: "NULL").apply { isEditable = false; isWrapText = true }
            dialogPane.stylesheets.addAll(parent.stylesheets)
        }.show()
    }
}
