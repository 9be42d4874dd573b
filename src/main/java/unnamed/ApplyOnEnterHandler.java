/*
 * Key handler that, on Enter, tells the popup to apply its value and then hide, and consumes the
 * event; every other key passes through untouched.
 */
package unnamed;

import javafx.event.Event;
import javafx.event.EventHandler;
import javafx.scene.input.KeyCode;
import javafx.scene.input.KeyEvent;

/**
 * Applies the edited value when Enter is pressed, then closes the popup.
 */
final class ApplyOnEnterHandler implements EventHandler {

    final ComboPopup popup;

    ApplyOnEnterHandler(ComboPopup popup) {
        this.popup = popup;
    }

    public final void onKeyPressed(KeyEvent e) {
        if (e.getCode() == KeyCode.ENTER) {
            popup.apply();
            popup.hide();
            e.consume();
        }
    }

    @Override
    public void handle(Event event) {
        // Raw entry point; the cast fails for any event that is not a key event.
        onKeyPressed((KeyEvent) event);
    }
}
