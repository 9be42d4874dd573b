/*
 * Shows a pop-up list under a text field, holding the suggestions that extend what was typed.
 * Every text change goes to suggest, which refills the list and shows or hides the pop-up. The key
 * handlers reach the private pop-up, list and callback through the companion's accessors.
 */
package unnamed

import javafx.scene.control.ListView
import javafx.scene.control.TextField
import javafx.scene.control.TextInputControl
import javafx.scene.input.KeyEvent
import javafx.stage.Popup

/**
 * A text field that offers the suggestions starting with its text in a pop-up list; Enter in the
 * list takes one, Ctrl+Enter in the field runs [onAutocomplete] (PopupKeyHandler, ConfirmKeyHandler2).
 */
class AutocompleteField(private val suggestions: List<String>, private val onAutocomplete: () -> Unit) {
    val textInput: TextInputControl = TextField()
    private val suggestionList = ListView<String>()
    private val popup = Popup()

    init {
        suggestionList.prefHeight = 160.0
        popup.content.add(suggestionList)
        // Auto-hide closes the pop-up when a click falls outside it.
        popup.isAutoHide = true
        @Suppress("UNCHECKED_CAST")
        textInput.addEventHandler(KeyEvent.KEY_PRESSED, ConfirmKeyHandler2(this) as javafx.event.EventHandler<KeyEvent>)
        @Suppress("UNCHECKED_CAST")
        suggestionList.addEventHandler(KeyEvent.KEY_PRESSED, PopupKeyHandler(this) as javafx.event.EventHandler<KeyEvent>)
        textInput.textProperty().addListener { _, _, text -> suggest(text.orEmpty()) }
    }

    private fun suggest(text: String) {
        // The match ignores case and leaves out empty text and the exact text. With Orders and
        // order_items, ord matches both, while Orders matches neither, so the pop-up hides.
        val matches = suggestions.filter { text.isNotEmpty() && it.startsWith(text, ignoreCase = true) && it != text }
        suggestionList.items.setAll(matches)
        if (matches.isEmpty()) {
            popup.hide()
        } else if (!popup.isShowing && textInput.scene != null) {
            val bounds = textInput.localToScreen(textInput.boundsInLocal) ?: return
            popup.show(textInput, bounds.minX, bounds.maxY)
        }
    }

    companion object {
        @JvmStatic
        fun getOnAutocomplete(field: AutocompleteField): () -> Unit = field.onAutocomplete

        @JvmStatic
        fun getPopup(field: AutocompleteField): Popup = field.popup

        @JvmStatic
        fun getSuggestionList(field: AutocompleteField): ListView<String> = field.suggestionList
    }
}
