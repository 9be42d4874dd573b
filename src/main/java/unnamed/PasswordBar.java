/*
 * Password field with a reveal button on its right. Pressing the button moves the typed text into
 * the prompt so it shows as plain text, and releasing puts it back. PressHandler and
 * ReleaseHandler share the field and the stashed text through the static accessors.
 */
package unnamed;

import javafx.scene.control.Button;
import javafx.scene.control.PasswordField;
import javafx.scene.input.MouseEvent;
import javafx.scene.layout.BorderPane;

public final class PasswordBar extends BorderPane {
    private final PasswordField passwordField;
    /**
     * Holds the password while the button is pressed; null until the first press.
     */
    private String stashed;

    public PasswordBar() {
        this.passwordField = new PasswordField();
        this.setCenter(passwordField);
        passwordField.setPromptText("Password");

        var visibilityOn = Icons.visibilityOnIcon().create();
        Button visibilityButton = new Button(null, visibilityOn);
        // Event filters run before the button's own handlers, so the text is revealed on press and
        // hidden again on release, not on click.
        visibilityButton.addEventFilter(MouseEvent.MOUSE_PRESSED, new PressHandler(this));
        visibilityButton.addEventFilter(MouseEvent.MOUSE_RELEASED, new ReleaseHandler(this));
        this.setRight(visibilityButton);
    }

    public final String getPassword() {
        return passwordField.getText();
    }

    public final void setPassword(String value) {
        passwordField.setText(value);
    }

    public static final void setStashed(PasswordBar bar, String stashed) {
        bar.stashed = stashed;
    }

    public static final PasswordField getPasswordField(PasswordBar bar) {
        return bar.passwordField;
    }

    public static final String getStashed(PasswordBar bar) {
        return bar.stashed;
    }
}
