/*
 * Opens the selected unit of a unit table on double-click.
 */
package unnamed;


import javafx.event.EventHandler;
import javafx.scene.input.MouseEvent;

final class OpenItemHandler implements EventHandler<MouseEvent> {

        final private UnitTableView owner;

        OpenItemHandler(UnitTableView owner) {
            this.owner = owner;
        }

        public final void onMouseClicked(MouseEvent event) {
            // The unit comes from the table's selection model, not from the event's target.
            UnitRow unitInfo = UnitTableView.getTableView(owner).getSelectionModel().getSelectedItem();
            // Only a click count of exactly 2 with a selection opens anything; single and triple
            // clicks are ignored.
            if (event.getClickCount() == 2 && unitInfo != null) {
                UnitOpener.open(UnitTableView.getWorkspace(owner), unitInfo.getUnit());
            }
        }

        @Override
        public void handle(MouseEvent event) {
            onMouseClicked(event);
        }
}
