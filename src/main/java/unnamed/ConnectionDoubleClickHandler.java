/*
 * Mouse handler for a connection list that calls editConnection whenever the click count is
 * exactly 2, so single and triple clicks do nothing.
 */
package unnamed;

import javafx.event.EventHandler;
import javafx.scene.input.MouseEvent;

final class ConnectionDoubleClickHandler implements EventHandler<MouseEvent> {
    final ConnectionList connectionList;

    ConnectionDoubleClickHandler(ConnectionList connectionList0) {
        this.connectionList = connectionList0;
    }

    public final void onMouseClicked(MouseEvent me) {
        if (me.getClickCount() == 2) {
            this.connectionList.editConnection();
        }
    }

    @Override
    public void handle(MouseEvent me) {
        this.onMouseClicked(me);
    }
}
