package unnamed

import javafx.scene.Node
import javafx.scene.control.Label
import javafx.scene.control.TextField
import javafx.scene.layout.GridPane
import javafx.scene.layout.VBox

/**
 * Dialog to collect values for input fields.
 *
 * <br></br>Each input field is represented by a text field control that can be filled with user input.
 *
 */
class FieldsDialogContent(parent: QueryEditor,
                          private val items: List<SqlBindParameter>) : ResultDialog(parent.scene.window) {

    /**
     * Insertion-ordered, so collected values follow the order of items and grid rows.
     */
    private val fields: LinkedHashMap<String, TextField>

    init {
        this.fields = LinkedHashMap()
        title = rx.getString("dialog.title.text")
    }

    /**
     * Collect values from the dialog controls.
     *
     * @return Map with input field name and value.
     */
    fun collectValues(): Map<String, String> {
        // Empty until createContentPane has built the fields.
        val result = LinkedHashMap<String, String>(fields.size)

        for ((key, value) in fields) {
            result.put(key, value.getText())
        }
        return result
    }

    override fun createContentPane(): Node {
        val fieldsPane = GridPane()

        fieldsPane.setHgap(10.0)
        fieldsPane.setVgap(8.0)
        run {
            // Row index: each parameter gets its label in column 0 and its text field in column 1.
            var i = 0
            for (parameter in items) {
                val label = parameter.key
                val field = TextField()

                // A repeated key replaces the earlier field in the map, but both rows stay in the
                // grid.
                fields.put(parameter.key, field)
                fieldsPane.add(Label(label), 0, i)
                fieldsPane.add(field, 1, i)
                ++i
            }
        }
        return VBox().withVBoxSpacing().addVBoxChild(Label(rx.getString("hint.text"))).addGrowingChild(fieldsPane)
    }

    override fun createButtons() {
        addOkButton()
        addCancelButton()
    }

    /**
     * No validation here; this always returns CLOSE.
     */
    override fun apply(): DialogResult {
        return DialogResult.CLOSE
    }

}
