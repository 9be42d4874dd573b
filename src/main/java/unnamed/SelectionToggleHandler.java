/*
 * Mouse handler that flips the "selected" CSS pseudo-class on a SelectableCell's root, so style
 * sheets can highlight the cell.
 */
package unnamed;

import javafx.css.PseudoClass;
import javafx.event.Event;
import javafx.event.EventHandler;
import javafx.scene.input.MouseEvent;

final class SelectionToggleHandler implements EventHandler {
    final SelectableCell owner;

    SelectionToggleHandler(SelectableCell owner) {
        this.owner = owner;
    }

    public final void toggleSelection(MouseEvent event) {
        // Events delivered while the primary button is not held leave the state unchanged.
        if (event.isPrimaryButtonDown()) {
            // getPseudoClass returns the same shared instance for a given name, so the contains
            // check finds a state set earlier.
            PseudoClass pseudoClass = PseudoClass.getPseudoClass("selected");
            boolean has = SelectableCell.getRoot(owner).getPseudoClassStates().contains(pseudoClass);

            // Toggle pseudoclass "selected"
            SelectableCell.getRoot(owner).pseudoClassStateChanged(pseudoClass, !has);
        }
    }

    @Override
    public void handle(Event event) {
        toggleSelection((MouseEvent)event);
    }
}
