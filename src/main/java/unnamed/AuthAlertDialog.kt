package unnamed

import javafx.scene.control.TextInputDialog

/** Asks one question of an SSH server's keyboard-interactive login; the answer is the typed text. */
class AuthAlertDialog : TextInputDialog() {
    init {
        dialogPane.stylesheets.addAll(ThemeManager.get().stylesheets())
    }
}
