/*
 * Key handler that, when Escape is pressed, cancels the cell's edit and consumes the event so it
 * goes no further; other keys are ignored.
 */
package unnamed;

import javafx.event.Event;
import javafx.event.EventHandler;
import javafx.scene.input.KeyCode;
import javafx.scene.input.KeyEvent;

/**
 * Cancels editing when Escape is pressed.
 */
final class ListCellEscapeHandler implements EventHandler {

    final CellEditor cell;

    ListCellEscapeHandler(CellEditor cell) {
        this.cell = cell;
    }

    public final void onKeyPressed(KeyEvent e) {
        if (e.getCode() == KeyCode.ESCAPE) {
            cell.cancelEdit();
            e.consume();
        }
    }

    @Override
    public void handle(Event event) {
        // The raw cast expects key events only.
        onKeyPressed((KeyEvent) event);
    }
}
