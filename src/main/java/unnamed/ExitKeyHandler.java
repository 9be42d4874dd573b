/*
 * Key handler that ignores the event's contents and only calls update on its owning
 * ViewController. handle first casts the generic Event to KeyEvent.
 */
package unnamed;

import javafx.event.Event;
import javafx.event.EventHandler;
import javafx.scene.input.KeyEvent;

final class ExitKeyHandler implements EventHandler {
    final ViewController owner;

    ExitKeyHandler(ViewController owner) {
        this.owner = owner;
    }

    public final void handleKeyEvent(KeyEvent event) {
        this.owner.update();
    }

    @Override
    public void handle(Event event) {
        this.handleKeyEvent((KeyEvent) event);
    }
}
