/*
 * When a drag starts on a task card, selects that card's feature in the grid; the mouse event
 * itself is not used.
 */
package unnamed;

import javafx.event.EventHandler;
import javafx.scene.input.MouseEvent;

final class DragDetectedHandler implements EventHandler<MouseEvent> {

            final private FeatureGrid owner;

            final private TaskCard item;

            DragDetectedHandler(FeatureGrid owner, TaskCard item) {
                this.owner = owner;
                this.item = item;
            }

            public final void onDragDetected(MouseEvent event) {
                // Dragging a card selects it without a separate click.
                owner.selectFeature(item);
            }

            @Override
            public void handle(MouseEvent event) {
                onDragDetected(event);
            }
}
