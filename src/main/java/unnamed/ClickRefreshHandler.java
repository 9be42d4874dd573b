/*
 * Mouse handler that refreshes its record panel on each event it receives.
 */
package unnamed;

import javafx.event.Event;
import javafx.event.EventHandler;
import javafx.scene.input.MouseEvent;

final class ClickRefreshHandler implements EventHandler {
    final RecordPanel owner;
    ClickRefreshHandler(RecordPanel owner) {
        this.owner = owner;
    }
    public final void onClick(MouseEvent event) {
        owner.refresh();
    }

    @Override
    public void handle(Event event) {
        // The cast throws ClassCastException if this handler is registered for a non-mouse event.
        onClick((MouseEvent) event);
    }
}
