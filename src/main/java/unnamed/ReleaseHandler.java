/*
 * Mouse-release filter for PasswordBar's reveal button. It puts the stashed password back and
 * resets the prompt to its default text.
 */
package unnamed;

import javafx.event.Event;
import javafx.event.EventHandler;
import javafx.scene.input.MouseEvent;

final class ReleaseHandler implements EventHandler {
    final PasswordBar owner;

    ReleaseHandler(PasswordBar owner) {
        this.owner = owner;
    }

    public final void onRelease(MouseEvent event) {
        // Depends on PressHandler having stashed the text first; without an earlier press, stashed
        // is still null.
        PasswordBar.getPasswordField(owner).setText(PasswordBar.getStashed(owner));
        PasswordBar.getPasswordField(owner).setPromptText("Password");
    }

    @Override
    public void handle(Event event) {
        onRelease((MouseEvent)event);
    }
}
