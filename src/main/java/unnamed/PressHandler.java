/*
 * Mouse-press filter for PasswordBar's reveal button. It stashes the typed password, empties the
 * field and shows the password as prompt text.
 */
package unnamed;

import javafx.event.Event;
import javafx.event.EventHandler;
import javafx.scene.input.MouseEvent;

final class PressHandler implements EventHandler {
    final PasswordBar owner;

    PressHandler(PasswordBar owner) {
        this.owner = owner;
    }

    public final void onPress(MouseEvent event) {
        PasswordBar.setStashed(owner, PasswordBar.getPasswordField(owner).getText());
        // Prompt text appears only in an empty field, so the field is cleared before the password
        // becomes the prompt.
        PasswordBar.getPasswordField(owner).clear();
        PasswordBar.getPasswordField(owner).setPromptText(PasswordBar.getStashed(owner));
    }

    @Override
    public void handle(Event event) {
        onPress((MouseEvent)event);
    }
}
