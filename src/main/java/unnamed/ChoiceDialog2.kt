package unnamed

import javafx.application.Platform
import javafx.beans.InvalidationListener
import javafx.beans.Observable
import javafx.geometry.Pos
import javafx.scene.Scene
import javafx.scene.control.ButtonBar
import javafx.scene.control.ButtonType
import javafx.scene.control.ComboBox
import javafx.scene.control.Dialog
import javafx.scene.control.Label
import javafx.scene.layout.GridPane
import javafx.scene.layout.Priority
import javafx.util.Callback

/**
 * A Dialog instance that prompts the user with a choice between a number
 * of different options. The result is accessible via [selectedItem], which is one
 * of the values in the provided set of choices.
 *
 * If no `default` value is specified, then
 * the default selection will be the first entry in the list of choices.
 *
 * When the dialog is closed with the OK button, the selected value is
 * returned as the result of the dialog; otherwise the result is `null`.
 */
class ChoiceDialog2(scene: Scene, defaultChoice: Any?, choices: Collection<*>) : Dialog<Any?>() {
    // --- content
    private val label: Label
    /**
     * The label sits in column 0 and the combo box in column 1 of this single-row grid.
     */
    private val grid: GridPane

    /**
     * Returns the [ComboBox] that is used within this choice dialog.
     * @return The [ComboBox] in this [Dialog].
     */
    val comboBox: ComboBox<Any?>

    private val selected: Any?

    /**
     * Returns the selected item in [comboBox].
     * @return The selected item in [comboBox].
     */
    val selectedItem: Any?
        get() = comboBox.selectionModel.selectedItem

    /**
     * These helpers take the dialog as an explicit argument instead of using this.
     */
    companion object {
        /**
         * Creates the label that shows the content text of the dialog.
         */
        fun createContentLabel(text: String?): Label = Label(text)

        // --- listener for the content text
        private fun onContentChanged(zx: ChoiceDialog2, observable: Observable) {
            zx.rebuildLayout()
        }

        private fun convertResult(
            zx: ChoiceDialog2,
            dialogButton: ButtonType?
        ): Any? {
            val buttonData =
                if (dialogButton == null) null else dialogButton.buttonData
            // Only the OK button yields the selected item; Cancel, closing the dialog or a null
            // button give null.
            return if (buttonData == ButtonBar.ButtonData.OK_DONE) zx.selectedItem else null
        }

        private fun focusComboBox(zx: ChoiceDialog2) {
            zx.comboBox.requestFocus()
        }
    }

    /**
     * Rebuilds the grid with the content label and the combo box, and
     * focuses the combo box afterwards.
     */
    private fun rebuildLayout() {
        // Clearing first keeps the label and combo box from being added twice, since JavaFX
        // rejects duplicate children.
        grid.children.clear()
        grid.add(label, 0, 0)
        grid.add(
            comboBox,
            1,
            0
        )
        dialogPane.content = grid
        // Focus is requested on a later pass of the FX thread rather than while the grid is being
        // replaced.
        Platform.runLater { focusComboBox(this) }
    }


    // --- CTOR
    init {
        // The dialog is owned by the window of the given scene.
        initOwner(scene.window)

        val dialogPane = getDialogPane()

        // -- grid
        this.grid = GridPane()
        applyGridGaps(grid)
        applyGridPadding(grid)

        // A maximum width of MAX_VALUE lets the grid widen with the dialog pane.
        grid.maxWidth = Double.Companion.MAX_VALUE

        grid.alignment = Pos.CENTER_LEFT

        // --- label
        label = createContentLabel(dialogPane.getContentText())
        // -1 is the computed size, so the label's preferred width follows its text.
        label.setPrefWidth(-1.0)
        label.textProperty().bind(dialogPane.contentTextProperty())
        // Any change to the content text rebuilds the layout; the label's text already follows
        // through the binding above.
        dialogPane.contentTextProperty().addListener(InvalidationListener { onContentChanged(this, it) })

        title = "Choice Dialog"
        dialogPane.getStyleClass().add("choice-dialog")

        // --- buttons
        dialogPane.buttonTypes.addAll(ButtonType.OK, ButtonType.CANCEL)


        // --- combo
        val minWidth = 150.0

        val comboBox = ComboBox<Any?>()
        comboBox.minWidth = minWidth
        comboBox.items.addAll(choices)
        comboBox.maxWidth = Double.Companion.MAX_VALUE
        // MAX_VALUE width plus ALWAYS growth lets the combo box take all spare width in its
        // column.
        GridPane.setHgrow(comboBox, Priority.ALWAYS)
        GridPane.setFillWidth(comboBox, true)
        this.comboBox = comboBox

        // The default is kept only when it is one of the choices; otherwise this is null.
        this.selected = if (comboBox.items.contains(defaultChoice)) defaultChoice else null
        // With no default the first choice is preselected; an empty list leaves nothing selected.
        if (selected == null) {
            comboBox.getSelectionModel().selectFirst()
        } else {
            comboBox.getSelectionModel().select(selected)
        }

        decorateComboBox(comboBox)


        // This must come last, because it uses the grid, label and combo box set above.
        rebuildLayout()

        this.resultConverter = Callback { convertResult(this, it) }
    }
}
