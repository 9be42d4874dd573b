/*
 * Asks the panel to add a table when the user double-clicks.
 */
package unnamed

import javafx.event.Event
import javafx.event.EventHandler
import javafx.scene.input.MouseEvent

class AddTableClickHandler(private val panel: LineTypeListView) : EventHandler<Event> {

    private fun handleDoubleClick(event: MouseEvent) {
        // Only a click count of exactly two adds a table.
        if (event.clickCount == 2) panel.addTable()
    }

    override fun handle(event: Event) {
        handleDoubleClick(event as MouseEvent)
    }
}
