/*
 * Key handler for an AutocompleteField's suggestion popup. Enter copies the selected suggestion
 * into the text input, closes the popup and runs the autocomplete callback; Escape closes the
 * popup and returns focus to the text input. No key is consumed.
 */
package unnamed;

import javafx.application.Platform;
import javafx.event.Event;
import javafx.event.EventHandler;
import javafx.scene.input.KeyCode;
import javafx.scene.input.KeyEvent;

/**
 * Custom autocomplete popup:
 * ENTER: choose item
 * ESC: choose nothing
 */
final class PopupKeyHandler implements EventHandler {
    final AutocompleteField owner;

    PopupKeyHandler(AutocompleteField owner) {
        this.owner = owner;
    }

    final void focusOwner(AutocompleteField it) {
        it.getTextInput().requestFocus();
    }

    public final void handleKey(KeyEvent event) {
        KeyCode code = event.getCode();
        // A switch on a null enum throws NullPointerException, so events without a key code are
        // ignored.
        if (code == null) {
            return;
        }

        switch (code) {
            case ENTER -> {
                String selectedItem = AutocompleteField.getSuggestionList(owner).getSelectionModel().getSelectedItem();
                // With no selection, Enter does nothing and the popup stays open.
                if (selectedItem != null) {
                    owner.getTextInput().setText(selectedItem);
                    AutocompleteField.getPopup(owner).hide();
                    AutocompleteField.getOnAutocomplete(owner).invoke();
                }
            }
            case ESCAPE -> {
                AutocompleteField.getPopup(owner).hide();
                // Deferred with runLater, so the focus request runs after the current event and
                // the hide have been handled.
                Platform.runLater(() -> focusOwner(owner));
            }
            default -> {
            }
        }
    }

    @Override
    public void handle(Event event) {
        handleKey((KeyEvent)event);
    }
}
