/*
 * Key handler for a combo box that edits a tree cell: Enter commits the typed text, Escape cancels
 * the owner's edit, and both consume the event. On Enter the focus listener is removed first, so
 * focus changes during or after the commit no longer reach it. The editor text is then copied into
 * the shared pending value, and that holder is passed to commitValue. Other keys pass through
 * unconsumed.
 */
package unnamed;

import javafx.beans.value.ChangeListener;
import javafx.event.EventHandler;
import javafx.scene.control.ComboBox;
import javafx.scene.input.KeyEvent;

final class EnterCommitKeyHandler implements EventHandler<KeyEvent> {
    final ComboBox comboBox;
    final ChangeListener focusListener;
    final PendingValue pendingValue;
    final EditableTreeCell owner;

    EnterCommitKeyHandler(ComboBox comboBox0, ChangeListener focusListener0, PendingValue pendingValue0, EditableTreeCell owner0) {
        this.comboBox = comboBox0;
        this.focusListener = focusListener0;
        this.pendingValue = pendingValue0;
        this.owner = owner0;
    }

    public final void onKeyPressed(KeyEvent ke) {
        switch (ke.getCode()) {
            case ENTER: {
                this.comboBox.focusedProperty().removeListener(this.focusListener);
                this.pendingValue.setValue(comboBox.getEditor().getText());
                this.owner.commitValue(this.pendingValue);
                ke.consume();
                break;
            }
            case ESCAPE: {
                this.owner.cancelEdit();
                ke.consume();
                break;
            }
        }
    }

    @Override
    public void handle(KeyEvent ke) {
        this.onKeyPressed(ke);
    }
}
