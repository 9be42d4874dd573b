package unnamed

import javafx.scene.control.TreeItem

/**
 * A row of the history view's tree (the working tree, the revisions). The view selects the row
 * made with [selectedAtStart]; selecting a row refreshes it.
 */
abstract class TreeRow(val view: HistoryView, title: String, val selectedAtStart: Boolean) : TreeItem<String>(title) {
    abstract fun refresh()
}
