/*
 * List cell for driver jar and class pairs: the jar's name goes in the cell text, and the class
 * name goes in a grey label drawn to the right of the text. The label stays as the graphic in
 * every state. When the cell is empty or the item is null, the text instead tells the user to
 * press Manage and upload a driver.
 */
package unnamed;

import javafx.scene.control.ContentDisplay;
import javafx.scene.control.Label;
import javafx.scene.control.ListCell;

public final class DriverListCell extends ListCell {

    private final Label label;

    public DriverListCell() {
        this.label = new Label();
        this.label.getStyleClass().addAll(new String[]{"text-gray"});
        this.setContentDisplay(ContentDisplay.RIGHT);
    }

    public void updateDriverItem(DriverJarClass driverJarClass, boolean empty) {
        super.updateItem(driverJarClass, empty);
        this.setText(null);
        this.setGraphic(this.label);
        this.label.setText(null);
        if (!empty && driverJarClass != null) {
            this.setText(driverJarClass.getJar().getName());
            this.label.setText(driverJarClass.getClassName());
        } else {
            this.setText("No configured driver. Press 'Manage' to upload.");
        }
    }

    @Override
    public void updateItem(Object object, boolean empty)  {
        this.updateDriverItem((DriverJarClass)object, empty);
    }
}
