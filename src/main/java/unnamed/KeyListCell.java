/*
 * Labels AI providers in a list: subscription providers get a fixed credits label, others their
 * string form followed by Key.
 */
package unnamed;

import javafx.scene.control.ListCell;

public final class KeyListCell extends ListCell {
   protected void updateLabel(AiProvider provider, boolean empty) {
      super.updateItem(provider, empty);
      String text;
      // Empty rows get null text, clearing labels left from recycling.
      if (provider == null || empty) {
         text = null;
      } else if (provider instanceof SubscriptionAiProvider) {
         text = "DbSchema Credits";
      } else {
         text = provider + " Key";
      }

      this.setText(text);
   }

   @Override
   public void updateItem(Object item, boolean empty) {
      this.updateLabel((AiProvider)item, empty);
   }
}
