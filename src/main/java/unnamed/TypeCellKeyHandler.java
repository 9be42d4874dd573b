/*
 * Key handler for a code editor skin used as a cell editor: Shortcut+Enter goes to the skin's
 * applyShortcut, plain Enter detaches the focus listener and commits as the given type, and Escape
 * detaches the listener and cancels. Handled keys are consumed.
 */
package unnamed;

import javafx.beans.value.ChangeListener;
import javafx.event.Event;
import javafx.event.EventHandler;
import javafx.scene.input.KeyCode;
import javafx.scene.input.KeyEvent;

/**
 * Handles Enter (commit), Shortcut+Enter (passed to the editor), Escape (cancel).
 */
final class TypeCellKeyHandler implements EventHandler {

    final CodeEditorSkin skin;

    final ChangeListener focusListener;

    final CellEditor cell;

    final Class type;

    TypeCellKeyHandler(CodeEditorSkin skin, ChangeListener focusListener, CellEditor cell, Class type) {
        this.skin = skin;
        this.focusListener = focusListener;
        this.cell = cell;
        this.type = type;
    }

    public final void onKeyPressed(KeyEvent e) {
        KeyCode code = e.getCode();
        // A null code would make the switch throw, so it returns early.
        if (code == null) {
            return;
        }
        switch(code) {
            case ENTER:
                if (e.isShortcutDown()) {
                    // With the shortcut modifier held, the focus listener stays attached and
                    // nothing is committed.
                    skin.applyShortcut();
                }
                else {
                    skin.focusedProperty().removeListener(focusListener);
                    CellEditor.commit(cell, skin, type);
                }
                e.consume();
                break;
            case ESCAPE:
                skin.focusedProperty().removeListener(focusListener);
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
