/*
 * Asks the panel to remove a table when the user double-clicks.
 */
package unnamed

import javafx.event.Event
import javafx.event.EventHandler
import javafx.scene.input.MouseEvent

class RemoveTableClickHandler(private val panel: LineTypeListView) : EventHandler<Event> {

    private fun handleRemoveDoubleClick(event: MouseEvent) {
        // Only a click count of exactly two removes a table.
        if (event.clickCount == 2) panel.removeTable()
    }

    override fun handle(event: Event) {
        handleRemoveDoubleClick(event as MouseEvent)
    }
}
