/*
 * Opens a group edit dialog for the group selected in the owner's group view when a mouse event
 * has a click count of exactly two. Nothing opens when no group is selected. handle casts every
 * event to MouseEvent, so the handler must be registered only for mouse events.
 */
package unnamed

import com.alravia.dbschema.diagram.model.Group

import javafx.event.Event
import javafx.event.EventHandler
import javafx.scene.input.MouseEvent

internal class DoubleClickHandler(private val owner: GroupListView) : EventHandler<Event> {

    fun handleDoubleClick(event: MouseEvent) {
        if (event.clickCount == 2) {
            val selectedItem = owner.groupView.selectionModel.selectedItem as Group?
            if (selectedItem != null) {
                GroupEditDialog(owner.workspace as Workspace, selectedItem).showDialog()
            }
        }
    }

    override fun handle(event: Event) {
        handleDoubleClick(event as MouseEvent)
    }
}
