/*
 * Mouse handler that hides its OverlayWindow for any event delivered to it, whatever button or
 * position.
 */
package unnamed;

import javafx.event.Event;
import javafx.event.EventHandler;
import javafx.scene.input.MouseEvent;

/**
 * Hides the owner when clicked.
 */
final class HideOnClickHandler implements EventHandler {
    final OverlayWindow owner;

    HideOnClickHandler(OverlayWindow owner) {
        this.owner = owner;
    }

    /**
     * The event is not consumed, so it continues on to other handlers.
     */
    public final void onClick(MouseEvent event) {
        owner.hide();
    }

    @Override
    public void handle(Event event) {
        onClick((MouseEvent)event);
    }
}
