/*
 * Sets the node's size directly to the pointer's scene coordinates during a drag: pointer at (400,
 * 300) gives 400 by 300, with no clamping.
 */
package unnamed;

import javafx.event.Event;
import javafx.event.EventHandler;
import javafx.scene.input.MouseEvent;

final class SceneSizeHandler implements EventHandler {
   final ResizableNode owner;

   SceneSizeHandler(ResizableNode owner) {
      this.owner = owner;
   }

   public final void onMouseDragged(MouseEvent event) {
      this.owner.setWidth(event.getSceneX());
      this.owner.setHeight(event.getSceneY());
   }

   @Override
   public void handle(Event event) {
      this.onMouseDragged((MouseEvent)event);
   }
}
