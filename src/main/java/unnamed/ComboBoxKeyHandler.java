/*
 * Key handler for a combo box cell editor: Enter detaches the focus listener and commits the combo
 * box value for the column through CellEditor, and Escape cancels the edit. Both keys are
 * consumed, so they stop here; any other key is left alone.
 */
package unnamed;

import com.alravia.dbschema.schema.Column;

import javafx.beans.value.ChangeListener;
import javafx.event.Event;
import javafx.event.EventHandler;
import javafx.scene.control.ComboBox;
import javafx.scene.input.KeyCode;
import javafx.scene.input.KeyEvent;

/**
 * Handles Enter (commit), Escape (cancel).
 */
final class ComboBoxKeyHandler implements EventHandler {

    final ComboBox comboBox;

    final ChangeListener focusListener;

    final CellEditor cell;

    final Column column;

    ComboBoxKeyHandler(ComboBox comboBox, ChangeListener focusListener, CellEditor cell, Column column) {
        this.comboBox = comboBox;
        this.focusListener = focusListener;
        this.cell = cell;
        this.column = column;
    }

    public final void onKeyPressed(KeyEvent e) {
        KeyCode code = e.getCode();
        // A switch on a null enum would throw, so events without a key code are ignored.
        if (code == null) {
            return;
        }
        switch(code) {
            case ENTER:
                // Removed first so the listener no longer fires for this combo box once Enter has
                // committed.
                comboBox.focusedProperty().removeListener(focusListener);
                CellEditor.commit(cell, comboBox, column);
                e.consume();
                break;
            case ESCAPE:
                // Unlike Enter, Escape leaves the focus listener attached.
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
