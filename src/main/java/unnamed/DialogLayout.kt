package unnamed

import javafx.scene.control.ComboBox
import javafx.scene.layout.GridPane

/** The gaps of a dialog's grid (ChoiceDialog2). */
fun applyGridGaps(grid: GridPane) = grid.withGridGaps(10.0, 10.0)

/** The padding of a dialog's grid (ChoiceDialog2). */
fun applyGridPadding(grid: GridPane) = grid.withGridPadding(10.0)

/** A dialog's combo box shows up to 15 choices without scrolling. */
fun decorateComboBox(comboBox: ComboBox<*>) {
    comboBox.visibleRowCount = 15
}

/** A combo box of a dialog, set up as decorateComboBox does. */
fun <T> ComboBox<T>.configureCombo() = decorateComboBox(this)
