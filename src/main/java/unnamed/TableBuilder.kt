/*
 * Collects table columns and configurer callbacks. build creates a TableView that holds those
 * columns, then passes it to each configurer in insertion order. Column headers come from the
 * message bundle under the column id followed by ".text".
 */
package unnamed

import javafx.beans.property.SimpleObjectProperty
import javafx.beans.value.ObservableValue
import javafx.scene.control.TableColumn
import javafx.scene.control.TableView
import javafx.util.Callback

class TableBuilder(private val messages: MessageBundle) {
    private val columns = ArrayList<TableColumn<Any, *>>()
    private val configurers = ArrayList<(TableView<*>) -> Unit>()

    fun addColumn(id: String, valueExtractor: (Any?) -> Any?): TableColumn<*, *> {
        val column = TableColumn<Any, Any>(messages.getMessage("$id.text"))
        // A null extracted value gives a null observable, so that cell shows empty.
        column.cellValueFactory = Callback<TableColumn.CellDataFeatures<Any, Any>, ObservableValue<Any>?> {
            valueExtractor(it.value)?.let { value -> SimpleObjectProperty(value) }
        }
        columns.add(column)
        return column
    }

    @Suppress("UNCHECKED_CAST")
    fun addColumnFactory(factory: () -> TableColumn<*, *>) {
        columns.add(factory() as TableColumn<Any, *>)
    }

    fun addConfigurer(configurer: (TableView<*>) -> Unit) {
        configurers.add(configurer)
    }

    fun build(): TableView<*> {
        val view = TableView<Any>()
        view.columns.addAll(columns)
        // Runs after the columns are added, so configurers can reach them.
        configurers.forEach { it(view) }
        return view
    }
}
