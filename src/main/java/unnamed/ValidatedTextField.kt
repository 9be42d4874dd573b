package unnamed

import javafx.scene.control.TextField

/**
 * The item's value property must be non-null here, or construction throws.
 */
class ValidatedTextField(item: ListItem2) : TextField(item.valueProperty()!!.value), Refreshable {
    init {
        promptText = item.label()
        // a label starting with '#' marks a numeric field
        val numeric = item.label().startsWith("#")
        textProperty().addListener { _, _, newValue -> onTextChanged(numeric, item, newValue) }
        // The '#' marker is dropped from the prompt.
        if (numeric) promptText = item.label().substring(1)
    }

    override fun refresh() {}

    private fun onTextChanged(numeric: Boolean, item: ListItem2, newValue: String?) {
        if (numeric && newValue != null) {
            if (!newValue.matches("\\s*(-?)(0|([1-9][0-9]*))(\\.[0-9]+)?\\s*".toRegex())) {
                // Non-decimal input keeps only digits, '-' and '.', e.g. "12a" becomes "12". When that
                // changes the text, the assignment fires the listener again, which stores it.
                val filtered = newValue.replace("[^\\d\\-.]".toRegex(), "")
                if (filtered != newValue) {
                    text = filtered
                    return
                }
            }
        }

        item.valueProperty()?.set(newValue)
    }
}
