/*
 * Defines a table column bound to one ColumnDef: each cell's value is read from the row's
 * PropertyStore, and CellEditor renders the cells. The header graphic is a Label whose icon and
 * style follow the model's filter and sort state for the attribute, and buildGraphic rebuilds it
 * when that state may have changed. Width and visibility come from stored settings: persist
 * applies them, and later width changes are saved through Animations.saveColumnSettings only while
 * persistEnabled is true.
 */
package unnamed

import javafx.beans.InvalidationListener
import javafx.beans.property.SimpleObjectProperty
import javafx.scene.control.ContentDisplay
import javafx.scene.control.Label
import javafx.scene.control.TableColumn
import javafx.scene.control.TableColumn.CellDataFeatures
import javafx.scene.control.Tooltip
import javafx.scene.input.MouseEvent
import javafx.util.Callback

class DbTableColumn(tableView: DbTableView, columnDefinition: ColumnDef) : TableColumn<Any?, Any?>(""), GridField {
    val table: DbTableView
    override val columnDef: ColumnDef
    /**
     * Gate for the width listener; false until the first persist call in init completes.
     */
    private var persistEnabled = false
    /**
     * buildGraphic can run many times, so this flag makes sure the header press handler is added
     * only once.
     */
    private var headerHandlerAdded = false

    init {
        isEditable = true
        isSortable = false
        // Each row must be a PropertyStore; the value is wrapped in a new property each time a
        // cell asks for it.
        cellValueFactory = Callback { param: CellDataFeatures<Any?, Any?> ->
            SimpleObjectProperty<Any?>(
                (param.value as PropertyStore).get(columnDefinition)
            )
        }
        cellFactory = Callback { param: TableColumn<Any?, Any?>? ->
            CellEditor(
                columnDefinition, true
            ) {
                val attribute = columnDefinition.attribute()
                if (attribute != null) {
                    DetailsDialog(tableView.context.parent(), tableView, attribute)
                }
            }
        }
        this.userData = columnDefinition
        maxWidth = 800.0
        table = tableView
        columnDef = columnDefinition
        // Runs before the width listener is attached, so the restored width is applied without a
        // save.
        persist(true)
        widthProperty()
            .addListener(InvalidationListener { o ->
                if (persistEnabled) {
                    Animations.saveColumnSettings(this)
                }
            })
        buildGraphic()
        applyVisibility()
    }

    fun persist(restore: Boolean) {
        // width changes made while the stored settings are applied are not saved back
        persistEnabled = false
        Animations.applyColumnSettings<Any?, Any?>(
            table,
            this,
            columnDef,
            restore
        )
        persistEnabled = true
    }

    override fun setHidden(hidden: Boolean) {
        isVisible = !hidden
    }

    /**
     * Example: column key "id" and table key "orders" give "id-orders"; applyVisibility prefixes
     * this with "browseVisible".
     */
    fun getStorageKey(): String {
        return columnDef.columnKey() + "-" + table.model.tableKey()
    }

    private fun applyVisibility() {
        // A column with no stored entry is visible.
        isVisible = Preferences.getBoolean("browseVisible" + getStorageKey(), true)
    }

    fun buildGraphic() {
        // A ColumnDef with no attribute gets no graphic and no header handler, so the header keeps
        // its empty title.
        val attribute = columnDef.attribute()
        if (attribute != null) {
            var icon: Icon? = null
            val sortOrder = table.model.sortOrder(attribute)
            val list = ArrayList<String?>()
            // 1 puts the icon right of the name (filter and descending sort); 0 leaves it on the
            // left.
            var iconOnRight = 0
            // Only the first matching case picks the icon: a filter outranks a sort, and a sort
            // outranks the attribute markers.
            if (table.model.hasFilter(attribute)) {
                icon = Icons.filterIcon()
                list.add("color-green")
                iconOnRight = 1
            } else if (sortOrder == 1) {
                icon = Icons.ascendingIcon()
                list.add("color-green")
            } else if (sortOrder == -1) {
                icon = Icons.descendingIcon()
                list.add("color-green")
                iconOnRight = 1
            } else if (attribute.hasMarker(1)) {
                icon = Icons.keyIcon()
            } else if (attribute.hasMarker(8) && attribute.hasMarker(16)) {
                icon = Icons.referenceIcon()
            } else if (attribute.hasMarker(4) && attribute.hasMarker(16)) {
                icon = Icons.indexIcon()
            }
            // When no case matched, icon is null and the label shows only the name.
            val label = Label(attribute.name, icon?.createNode())
            if (iconOnRight != 0) {
                label.contentDisplay = ContentDisplay.RIGHT
            }
            label.tooltip = Tooltip(attribute.name)
            label.styleClass.addAll(list)
            label.maxWidth = Int.Companion.MAX_VALUE.toDouble()
            if (!headerHandlerAdded) {
                this.addEventHandler<MouseEvent?>(MouseEvent.MOUSE_PRESSED, ColumnHeaderClickHandler(this))
                headerHandlerAdded = true
            }
            // The click handler is set again on each new label, unlike the press handler on the
            // column.
            label.onMouseClicked = PrimaryClickHandler(this)
            graphic = label
        }
    }

    companion object
}
