/*
 * Table cell that shows the server version, right-aligned. It adds the sync-exists style class
 * only when a newer server version exists and updates are not ignored.
 */
package unnamed

import javafx.geometry.Pos
import javafx.scene.control.TableCell

internal class SyncExistsCell : TableCell<DriverVersions?, DriverVersions?>() {
    private val existsStyle = "sync-exists"

    override fun updateItem(item: DriverVersions?, empty: Boolean) {
        super.updateItem(item, empty)
        text = null
        alignment = Pos.BASELINE_RIGHT
        graphic = null

        // Removed on every update because cells are reused; otherwise a row could keep the
        // highlight of a previous item.
        styleClass.removeIf { it==existsStyle }
        if (empty || item == null) {
            return
        }

        // A null server version shows as empty text.
        text = item.serverVersion?.toString() ?: ""

        if (item.hasNewerServerVersion && !item.ignoreUpdates) {
            styleClass.add(this.existsStyle)
        }
    }
}
