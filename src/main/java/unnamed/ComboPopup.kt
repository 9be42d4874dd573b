/*
 * Each sort or filter button calls one method on the accessor for this column's attribute and then
 * hides the popup, so one choice ends it. The Enter key and the Filter button both lead to
 * apply(). The header's current filter fills the field, and showDialog is the way to open the
 * popup ready for typing.
 */
package unnamed

import javafx.event.EventHandler
import javafx.geometry.Insets
import javafx.scene.Scene
import javafx.scene.control.Button
import javafx.scene.control.Label
import javafx.scene.control.TextField
import javafx.scene.input.KeyEvent
import javafx.scene.layout.HBox
import javafx.scene.layout.VBox
import javafx.stage.Stage
import javafx.stage.StageStyle

/**
 * The popup of a column header: a filter value (Enter applies it) and the sort buttons. It hides when
 * it loses the focus.
 */
class ComboPopup(private val table: DbTableView, private val accessor: ValueAccessor, private val attribute: Attribute, filter: String?) :
    Stage(StageStyle.UTILITY) {
    /**
     * A null filter leaves the field empty, so the popup opens with no value.
     */
    private val field = TextField(filter ?: "")

    init {
        title = attribute.name
        field.promptText = "value, text with %, or null"
        field.onKeyPressed = ApplyOnEnterHandler(this) as EventHandler<in KeyEvent>
        val ascending = Button("Ascending", Icons.ascendingIcon().createNode()).apply { setOnAction { accessor.setSort(attribute, true); hide() } }
        val descending = Button("Descending", Icons.descendingIcon().createNode()).apply { setOnAction { accessor.setSort(attribute, false); hide() } }
        val unsorted = Button("Not sorted").apply { setOnAction { accessor.clearSort(attribute); hide() } }
        val apply = Button("Filter", Icons.filterIcon().createNode()).apply { setOnAction { apply(); hide() } }
        val remove = Button("Remove filter").apply { setOnAction { accessor.removeFilter(attribute, ""); hide() } }
        scene = Scene(VBox(6.0, Label("Filter"), HBox(4.0, field, apply, remove), Label("Sort"), HBox(4.0, ascending, descending, unsorted)).apply {
            padding = Insets(8.0)
        })
        // The table's stylesheets are copied once, here; a table not yet in a scene passes none.
        scene.stylesheets.addAll(table.scene?.stylesheets ?: emptyList())
        focusedProperty().addListener { _, _, focused -> if (!focused) hide() }
    }

    /** Filters by the value typed, or removes the filter when the field is empty. */
    fun apply() {
        // Surrounding spaces are trimmed, so "  abc% " filters by "abc%".
        if (field.text.isNullOrBlank()) accessor.removeFilter(attribute, "") else accessor.lookup(attribute, field.text.trim())
    }

    fun showDialog() {
        show()
        // Focus is requested after show(), once the field's window is visible, so typing goes
        // straight to the field.
        field.requestFocus()
    }
}
