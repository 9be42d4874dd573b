/*
 * List cell that renders each choice as a title label above an optional description label, both
 * held in one VBox used as the cell graphic. An empty cell shows a choose prompt, a
 * DriverDefinition shows its name and description, and any other item shows the manual-edit title
 * and description, with strings fetched by key. The description label joins the box only when
 * hideDescription is false.
 */
package unnamed;

import javafx.scene.control.Label;
import javafx.scene.control.ListCell;
import javafx.scene.layout.VBox;

public final class ConnectionHintCell extends ListCell {

    private final boolean hideDescription;
    private final VBox container;
    private final Label titleLabel;
    private final Label descriptionLabel;
    final ConnectorDialog dialog;

    public ConnectionHintCell(ConnectorDialog dialog, boolean hideDescription) {
        super();
        this.dialog = dialog;
        this.hideDescription = hideDescription;
        this.container = new VBox();
        this.titleLabel = new Label();
        this.descriptionLabel = new Label();
        this.titleLabel.getStyleClass().addAll(new String[]{"text-blue", "font-large"});
        this.descriptionLabel.getStyleClass().addAll(new String[]{"text-dark-gray", "font-sm"});
        this.descriptionLabel.setMaxWidth(500.0);
        this.container.getChildren().add(this.titleLabel);
        if (!this.hideDescription) {
            this.container.getChildren().add(this.descriptionLabel);
        }
    }

    public void updateItem(Object item, boolean empty)  {
        super.updateItem(item, empty);
        // Style and text are reset on every update because cells are reused; otherwise the bold
        // style of a manual-edit row would carry over to a driver row.
        this.titleLabel.getStyleClass().removeAll("font-bold");
        this.setText(null);
        this.setGraphic(null);
        if (empty || item == null) {
            this.titleLabel.setText(this.dialog.getRx().getString("pleaseChooseLabel.text", new String[0]));
            this.setGraphic(this.container);
            return;
        }
        if (item instanceof DriverDefinition) {
            this.titleLabel.setText(((DriverDefinition) item).getName());
            this.descriptionLabel.setText(((DriverDefinition) item).getDescription());
            this.setGraphic(this.container);
        } else {
            this.titleLabel.setText(this.dialog.getRx().getString("editManuallyLabel.text", new String[0]));
            // Bold marks the manual-edit entry only when descriptions are visible.
            if (!this.hideDescription) {
                this.titleLabel.getStyleClass().add("font-bold");
            }
            this.descriptionLabel.setText(this.dialog.getRx().getString("editManuallyDescription.text", new String[0]));
            this.setGraphic(this.container);
        }
    }
}
