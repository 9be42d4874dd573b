/*
 * A Hyperlink created with its label text, and optionally with the handler that runs when the link
 * is activated.
 */
package unnamed;

import javafx.event.ActionEvent;
import javafx.event.EventHandler;
import javafx.scene.control.Hyperlink;

public final class ActionLink extends Hyperlink {

    public ActionLink(String label, EventHandler<ActionEvent> action) {
        super(label);
        setOnAction(action);
    }

    /**
     * The action stays unset here and can be attached later through setOnAction.
     */
    public ActionLink(String label) {
        super(label);
    }
}
