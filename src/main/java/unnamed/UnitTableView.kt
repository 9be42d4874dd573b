/*
 * Lists units in a one-column table whose cells get the whole UnitRow, so UnitTableCell decides
 * what is shown. Clicks go to an OpenItemHandler given the view itself, and the companion's static
 * getters expose the view's private table and workspace.
 */
package unnamed

import com.alravia.dbschema.diagram.model.TreeUnit
import javafx.beans.property.ReadOnlyObjectWrapper
import javafx.scene.control.TableColumn
import javafx.scene.control.TableView
import javafx.util.Callback

/** Units of the project in a table; a double click opens the selected one (OpenItemHandler). */
class UnitTableView(private val workspace: Workspace2, units: List<TreeUnit>) {
    private val tableView = TableView<UnitRow>()

    init {
        tableView.columns.add(TableColumn<UnitRow, UnitRow>().apply {
            // The cell value is the row itself, wrapped, not one of its properties.
            setCellValueFactory { ReadOnlyObjectWrapper(it.value) }
            cellFactory = Callback { UnitTableCell() }
        })
        tableView.items.setAll(units.map { UnitRow(it) })
        tableView.onMouseClicked = OpenItemHandler(this)
    }

    companion object {
        @JvmStatic
        fun getTableView(view: UnitTableView): TableView<UnitRow> = view.tableView

        @JvmStatic
        fun getWorkspace(view: UnitTableView): Workspace2 = view.workspace
    }
}
