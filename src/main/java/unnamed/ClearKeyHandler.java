package unnamed;

import javafx.event.Event;
import javafx.event.EventHandler;
import javafx.scene.input.KeyEvent;

/**
 * Notifies the owner control of a key event.
 */
final class ClearKeyHandler implements EventHandler {
    final FocusableControl owner;

    ClearKeyHandler(FocusableControl owner) {
        this.owner = owner;
    }

    /**
     * The key event itself is ignored. Every key delivered here triggers the same takeTypedDate
     * call on the owner.
     */
    public final void handleKey(KeyEvent e) {
        FocusableControl.takeTypedDate(owner);
    }

    @Override
    public void handle(Event event) {
        handleKey((KeyEvent)event);
    }
}
