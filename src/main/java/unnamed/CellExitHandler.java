/*
 * Mouse-exited handler that returns a HoverWidthTableCell to managed layout and computed width
 * after CellEnterHandler widened it.
 */
package unnamed;

import javafx.event.Event;
import javafx.event.EventHandler;
import javafx.scene.input.MouseEvent;

final class CellExitHandler implements EventHandler {
    final HoverWidthTableCell owner;
    CellExitHandler(HoverWidthTableCell owner) {
        this.owner = owner;
    }

    public final void onExit(MouseEvent event) {
        // Does nothing if the cell was never widened.
        owner.restoreWidth();
    }

    @Override
    public void handle(Event event) {
        onExit((MouseEvent)event);
    }
}
