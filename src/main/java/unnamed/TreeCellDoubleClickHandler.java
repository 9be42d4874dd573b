/*
 * Mouse handler that starts editing the tree cell on a double click with Shift or Control held,
 * leaving the event unconsumed.
 */
package unnamed;

import javafx.event.Event;
import javafx.event.EventHandler;
import javafx.scene.input.MouseEvent;

/**
 * Detects a double-click with Shift/Ctrl held and triggers edit mode.
 */
final class TreeCellDoubleClickHandler implements EventHandler {

    final EditableTreeCell cell;

    TreeCellDoubleClickHandler(EditableTreeCell cell) {
        this.cell = cell;
    }

    public final void onMouseClicked(MouseEvent e) {
        // It needs both a click count of exactly two and one of the modifiers, so a triple click
        // does nothing.
        if (e.getClickCount() == 2 && (e.isShiftDown() || e.isControlDown())) {
            cell.startEdit();
        }
    }

    @Override
    public void handle(Event event) {
        onMouseClicked((MouseEvent) event);
    }
}
