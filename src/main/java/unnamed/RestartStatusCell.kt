/*
 * Table cell that shows a driver's local version, right-aligned. When a restart is pending, it
 * adds a second line, styled with the text-green class, giving the version that will be active
 * after the restart. Both labels are created once per cell and reused on every updateItem call.
 */
package unnamed

import javafx.geometry.Pos
import javafx.scene.control.Label
import javafx.scene.control.TableCell
import javafx.scene.layout.VBox

internal class RestartStatusCell : TableCell<DriverVersions?, DriverVersions?>() {
    private val valueLabel: Label
    private val detailLabel: Label

    override fun updateItem(item: DriverVersions?, empty: Boolean) {
        super.updateItem(item, empty)
        // Reset first so reused cells and empty rows show nothing left over from a previous item.
        text = null
        graphic = null
        alignment = Pos.BASELINE_RIGHT
        if (empty || item == null) return
        var valueText = item.localVersion.toString()
        // The check is on the text form, so any localVersion whose toString is "0" displays as
        // "?".
        if ("0" == valueText) valueText = "?"
        valueLabel.setText(valueText)
        if (item.hasPendingRestart) {
            detailLabel.setText("After restart: " + item.localVersionAfterRestart)
            graphic = VBox(valueLabel, detailLabel).alignBaselineRight()
        } else {
            graphic = valueLabel
        }
    }

    companion object {
        private val TEXT_GREEN: String? = "text-green"
    }

    init {
        valueLabel = Label()
        detailLabel = Label().apply {
            styleClass.add(TEXT_GREEN)
        }
    }
}
