/*
 * Writes each spreadsheet edit back into the owner dialog's CellGrid as text, storing an empty
 * string when the new value is null.
 */
package unnamed

import javafx.event.Event
import javafx.event.EventHandler
import org.controlsfx.control.spreadsheet.GridChange

internal class GridChangeHandler(private val owner: SpreadsheetMergeDialog) : EventHandler<Event> {
    override fun handle(event: Event) = onGridChange(event as GridChange)

    fun onGridChange(change: GridChange) {
        val data = owner.data
        data.setValue(change.row, change.column, change.newValue?.toString().orEmpty())
    }
}
