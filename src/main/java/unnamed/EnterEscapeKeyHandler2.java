/*
 * Key handler for an editable tree cell: Enter runs the supplied callback and Escape cancels the
 * cell's edit. Each of these consumes the event so it does not propagate further. Every other key
 * passes through unconsumed and untouched.
 */
package unnamed;

import javafx.event.EventHandler;
import javafx.scene.input.KeyEvent;

import kotlin.Unit;
import kotlin.jvm.functions.Function0;

final class EnterEscapeKeyHandler2 implements EventHandler<KeyEvent> {
    final Function0 onEnter;
    final EditableTreeCell comboBox;

    EnterEscapeKeyHandler2(Function0 onEnter0, EditableTreeCell comboBox0) {
        this.onEnter = onEnter0;
        this.comboBox = comboBox0;
    }

    public final void onKeyPressed(KeyEvent ke) {
        switch (ke.getCode()) {
            case ENTER: {
                this.onEnter.invoke();
                Unit unit = Unit.INSTANCE;
                ke.consume();
                break;
            }
            case ESCAPE: {
                this.comboBox.cancelEdit();
                Unit unit = Unit.INSTANCE;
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
