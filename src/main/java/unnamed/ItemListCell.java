/*
 * List cell that shows an AI conversation's title in one padded container built once and reused
 * across updates.
 */
package unnamed;

import javafx.scene.control.Label;
import javafx.scene.control.ListCell;
import javafx.scene.layout.Pane;
import javafx.scene.layout.VBox;

public final class ItemListCell extends ListCell {
   private final Label titleLabel = new Label();
   private final VBox container;

   protected void updateCell(AiConversationFile item, boolean empty) {
      super.updateItem(item, empty);
      // Text and graphic are cleared every time so an empty or recycled cell shows no previous
      // title.
      this.setText(null);
      this.setGraphic(null);
      if (item != null && !empty) {
         this.titleLabel.setText(item.getTitle());
         this.setGraphic(this.container);
      }

   }

   @Override
   public void updateItem(Object item, boolean empty) {
      this.updateCell((AiConversationFile)item, empty);
   }

   public ItemListCell() {
      this.container = LayoutKtKt.addPaneChild(LayoutKtKt.withUniformPadding(new VBox(), 4.0), this.titleLabel);
   }
}
