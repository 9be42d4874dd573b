/*
 * Key handler for a text field cell editor: Enter detaches the focus listener and commits the text
 * as the given type if CellEditor allows it, and Escape detaches the listener and cancels. Both
 * keys are consumed.
 */
package unnamed;

import javafx.beans.value.ChangeListener;
import javafx.event.Event;
import javafx.event.EventHandler;
import javafx.scene.control.TextField;
import javafx.scene.input.KeyCode;
import javafx.scene.input.KeyEvent;

/**
 * Handles Enter (commit), Escape (cancel).
 */
final class TextFieldKeyHandler implements EventHandler {

    final TextField textField;

    final ChangeListener focusListener;

    final CellEditor cell;

    final Class type;

    TextFieldKeyHandler(TextField textField, ChangeListener focusListener, CellEditor cell, Class type) {
        this.textField = textField;
        this.focusListener = focusListener;
        this.cell = cell;
        this.type = type;
    }

    public final void onKeyPressed(KeyEvent e) {
        KeyCode code = e.getCode();
        // Guards the enum switch, which would throw on a null code.
        if (code == null) {
            return;
        }
        switch(code) {
            case ENTER:
                textField.focusedProperty().removeListener(focusListener);
                // When the commit is refused, the listener stays removed and the key is still
                // consumed.
                if (CellEditor.canCommit(cell)) {
                    CellEditor.commit(cell, textField, type);
                }
                e.consume();
                break;
            case ESCAPE:
                // Unlike the combo box handler, Escape here also removes the focus listener before
                // cancelling.
                textField.focusedProperty().removeListener(focusListener);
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
