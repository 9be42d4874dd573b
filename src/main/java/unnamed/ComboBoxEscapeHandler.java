/*
 * Key handler bound to one combo box: an Escape press cancels that box's current edit, while any
 * other key is ignored and the event is never consumed.
 */
package unnamed;

import javafx.event.EventHandler;
import javafx.scene.control.ComboBox;
import javafx.scene.input.KeyCode;
import javafx.scene.input.KeyEvent;

final class ComboBoxEscapeHandler implements EventHandler<KeyEvent> {
    final ComboBox comboBox;

    ComboBoxEscapeHandler(ComboBox comboBox0) {
        this.comboBox = comboBox0;
    }

    public final void onEscape(KeyEvent ke) {
        if (ke.getCode() == KeyCode.ESCAPE) {
            this.comboBox.cancelEdit();
        }
    }

    @Override
    public void handle(KeyEvent ke) {
        this.onEscape(ke);
    }
}
