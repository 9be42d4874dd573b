/*
 * Runs the block on a new TableBuilder and casts the built table to the requested item type.
 */
package unnamed

import javafx.scene.control.TableView

@Suppress("UNCHECKED_CAST")
fun <T> MessageBundle.buildTableView(builder: TableBuilder.() -> Unit): TableView<T> {
    return TableBuilder(this).also(builder).build() as TableView<T>
}
