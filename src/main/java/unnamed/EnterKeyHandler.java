/*
 * Treats Ctrl+Enter as the shortcut to ask or cancel, running that step through the window's
 * session.
 */
package unnamed;

import javafx.event.Event;
import javafx.event.EventHandler;
import javafx.scene.input.KeyCode;
import javafx.scene.input.KeyEvent;

final class EnterKeyHandler implements EventHandler {
   final AppWindow owner;

   EnterKeyHandler(AppWindow owner) {
      this.owner = owner;
   }

   public final void onKeyPressed(KeyEvent event) {
      if (event.getCode() == KeyCode.ENTER && event.isControlDown()) {
         // Consumed so handlers further along the event route do not also process this key.
         event.consume();
         this.owner.getSession().runTask(this.owner.askOrCancel());
      }

   }

   @Override
   public void handle(Event event) {
      this.onKeyPressed((KeyEvent)event);
   }
}
