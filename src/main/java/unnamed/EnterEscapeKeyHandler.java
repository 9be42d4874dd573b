/*
 * Key handler for a focusable control's cell editor: Enter detaches the focus listener and commits
 * through CellEditor, passing along the commitOnExit flag, and Escape cancels the edit. Handled
 * keys are consumed; others are ignored.
 */
package unnamed;

import javafx.beans.value.ChangeListener;
import javafx.event.Event;
import javafx.event.EventHandler;
import javafx.scene.input.KeyCode;
import javafx.scene.input.KeyEvent;

/**
 * Handles Enter (commit), Escape (cancel).
 */
final class EnterEscapeKeyHandler implements EventHandler {

    final FocusableControl control;

    final ChangeListener focusListener;

    final CellEditor cell;

    final boolean commitOnExit;

    EnterEscapeKeyHandler(FocusableControl control, ChangeListener focusListener, CellEditor cell, boolean commitOnExit) {
        this.control = control;
        this.focusListener = focusListener;
        this.cell = cell;
        this.commitOnExit = commitOnExit;
    }

    public final void onKeyPressed(KeyEvent e) {
        KeyCode code = e.getCode();
        // A null key code would make the switch throw, so such events are skipped.
        if (code == null) {
            return;
        }
        switch(code) {
            case ENTER:
                control.focusedProperty().removeListener(focusListener);
                CellEditor.commit(control, commitOnExit, cell);
                e.consume();
                break;
            case ESCAPE:
                // Escape cancels without removing the focus listener.
                cell.cancelEdit();
                e.consume();
                break;
        };
    }

    @Override
    public void handle(Event event) {
        onKeyPressed((KeyEvent) event);
    }
}
