/*
 * Reacts to a press on a column header by making that column active, and opens its ComboPopup
 * editor for a plain primary press.
 */
package unnamed

import javafx.event.Event
import javafx.event.EventHandler
import javafx.scene.input.MouseButton
import javafx.scene.input.MouseEvent

internal class ColumnHeaderClickHandler(private val column: DbTableColumn) : EventHandler<Event> {
    fun onMousePressed(event: MouseEvent) {
        column.table.setActiveColumn(column)
        if (MouseButton.PRIMARY == event.button && !event.isShortcutDown) {
            column.table.openEditor(column)
        }
    }

    override fun handle(event: Event) {
        // The cast holds because DbTableColumn registers this handler only for MOUSE_PRESSED.
        this.onMousePressed(event as MouseEvent)
    }
}
