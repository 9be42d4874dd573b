/*
 * Calls the owning picker's next() on a mouse event whose click count is exactly two; any other
 * count does nothing.
 */
package unnamed

import javafx.event.EventHandler
import javafx.scene.input.MouseEvent

internal class DoubleClickHandler2(private val owner: DbmsPickerDialog) : EventHandler<MouseEvent> {
    fun onDoubleClick(event: MouseEvent) {
        if (event.clickCount == 2) {
            owner.next()
        }
    }

    override fun handle(event: MouseEvent) {
        onDoubleClick(event)
    }
}
