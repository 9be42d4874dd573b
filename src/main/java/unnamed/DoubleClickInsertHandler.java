/*
 * Mouse handler that inserts a new record when the user double-clicks an empty table row after the
 * panel's loader has finished.
 */
package unnamed;

import javafx.event.Event;
import javafx.event.EventHandler;
import javafx.scene.input.MouseEvent;

final class DoubleClickInsertHandler implements EventHandler {
    final SelectedTableRow row;
    final RecordPanel owner;
    DoubleClickInsertHandler(SelectedTableRow row, RecordPanel owner) {
        this.row = row;
        this.owner = owner;
    }
    public final void onDoubleClick(MouseEvent mouseEvent) {
        // All three must hold: any click count but 2, a click on a filled row, or a loader in any
        // state other than DONE does nothing.
        if(mouseEvent.getClickCount() == 2 && row.isEmpty() && owner.getRecordModel().getLoader().getState() == LoadState.DONE) {
            owner.insertRecord();
        }
    }

    @Override
    public void handle(Event event) {
        onDoubleClick((MouseEvent) event);
    }

}
