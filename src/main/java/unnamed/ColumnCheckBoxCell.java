/*
 * List cell that renders a table column as a check box whose tick mirrors the column's visibility;
 * toggling it sets visibility through ColumnVisibility.
 */
package unnamed;

import javafx.event.ActionEvent;
import javafx.scene.control.CheckBox;
import javafx.scene.control.ListCell;
import javafx.scene.control.TableColumn;

final class ColumnCheckBoxCell extends ListCell {
   private final CheckBox checkBox;

   protected void updateColumn(TableColumn column, boolean empty) {
      super.updateItem(column, empty);
      // Cleared first so a reused cell that becomes empty shows no stale check box.
      this.setGraphic(null);
      if (column != null && !empty) {
         this.checkBox.setMnemonicParsing(false);
         this.checkBox.setText(column instanceof DbTableColumn ? ((DbTableColumn)column).getColumnDef().getDisplayName() : column.getText());
         this.checkBox.setSelected(column.isVisible());
         // Replaced on each update so the one shared check box acts on the column this cell now
         // holds.
         this.checkBox.setOnAction((event) -> onCheckToggled(column, this, event));
         this.setGraphic(this.checkBox);
      }

   }

   private static final void onCheckToggled(TableColumn column, ColumnCheckBoxCell cell, ActionEvent event) {
      ColumnVisibility.setColumnVisible(CheckColumnHelper.INSTANCE, column, cell.checkBox.isSelected());
   }

   @Override
   public void updateItem(Object item, boolean empty) {
      this.updateColumn((TableColumn)item, empty);
   }

   public ColumnCheckBoxCell() {
      this.checkBox = new CheckBox();
      this.checkBox.setMnemonicParsing(false);
   }
}
