package unnamed

import javafx.scene.control.TableView

fun MessageBundle.buildTableView(builder: TableBuilder.() -> Unit): TableView<*> {
    return TableBuilder(this).also(builder).build()
}
