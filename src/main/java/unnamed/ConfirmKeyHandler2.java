/*
 * Key handler for an AutocompleteField. Ctrl+Enter runs its autocomplete callback, and Escape
 * closes its suggestion popup while that popup is showing.
 */
package unnamed;

import javafx.event.Event;
import javafx.event.EventHandler;
import javafx.scene.input.KeyCode;
import javafx.scene.input.KeyEvent;

/**
 * Enable Ctrl+Enter shortcut to invoke onAutocomplete.
 */
final class ConfirmKeyHandler2 implements EventHandler {
    final AutocompleteField owner;
    ConfirmKeyHandler2(AutocompleteField owner) {
        this.owner = owner;
    }

    public final void handleKey(KeyEvent event) {
        // Plain Enter without Ctrl is not consumed, so other handlers still receive it.
        if (event.getCode() == KeyCode.ENTER && event.isControlDown()) {
            event.consume();
            AutocompleteField.getOnAutocomplete(owner).invoke();
        }
        else if (event.getCode() == KeyCode.ESCAPE) {
            // Escape is consumed only while the popup is open; otherwise it passes on to other
            // handlers.
            if (AutocompleteField.getPopup(owner).isShowing()) {
                event.consume();
                AutocompleteField.getPopup(owner).hide();
            }
        }
    }

    @Override
    public void handle(Event event) {
        handleKey((KeyEvent)event);
    }
}
