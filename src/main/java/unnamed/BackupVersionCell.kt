package unnamed

import javafx.geometry.Pos
import javafx.scene.control.TableCell

/** The version of the driver's backup, right-aligned; empty without a backup. */
internal class BackupVersionCell : TableCell<DriverVersions?, DriverVersions?>() {
    override fun updateItem(item: DriverVersions?, empty: Boolean) {
        super.updateItem(item, empty)
        alignment = Pos.BASELINE_RIGHT
        text = if (empty || item == null) null else item.backupVersion?.toString() ?: ""
    }
}
