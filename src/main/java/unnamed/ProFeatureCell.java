/*
 * List cell that shows a recent file as one wide button with its name above its path. Pressing the
 * button opens the file when the license state is licensed, and otherwise shows the license
 * dialog.
 */
package unnamed;

import javafx.concurrent.Task;
import javafx.event.ActionEvent;
import javafx.scene.control.Button;
import javafx.scene.control.Label;
import javafx.scene.control.ListCell;
import javafx.scene.layout.GridPane;

public final class ProFeatureCell extends ListCell<RecentFile> {

    /**
     * The labels and button are created once per cell and reused for every row it shows.
     */
    private final Label titleLabel = new Label();

    private final Label subtitleLabel = new Label();

    private final Button actionButton= new Button();

    final private MainScene owner;

    ProFeatureCell(MainScene owner) {
        this.owner = owner;
        titleLabel.getStyleClass().add("font-2xl");
        subtitleLabel.getStyleClass().addAll("text-gray", "font-large");
        // The title sits above the subtitle in a grid that becomes the button's graphic.
        GridPane contentLayout = GridLayout.setConstraints(
                GridLayout.setConstraints(GridLayout.setPadding(GridLayout.setVgap(new GridPane(), 20), 0.0, 20.0), titleLabel, "0,0,l,c"),
                subtitleLabel, "0,1,l,c");
        actionButton.setGraphic(contentLayout);
        // An unbounded max width lets the button fill the cell instead of shrinking to its
        // content.
        actionButton.setMaxWidth(Double.MAX_VALUE);
        actionButton.getStyleClass().add("pro-feature");
    }

    protected void updateRow(RecentFile value, boolean empty) {
        super.updateItem(value, empty);
        setText(null);
        // Clearing first leaves empty rows blank; the button keeps its old texts and handler until
        // the next filled row.
        setGraphic(null);
        if (value != null && !empty) {
            titleLabel.setText(value.getName());
            subtitleLabel.setText(value.getFile().toString());
            // The handler is replaced on each update, so the button acts on the file of the row
            // now shown.
            actionButton.setOnAction(event -> runAction(owner, value, this, event));
            setGraphic(actionButton);
        }
    }

    private static void runAction(MainScene mainScene, RecentFile recentFile, ProFeatureCell proFeatureCell, ActionEvent event) {
        // The license is checked when the button is pressed, not when the cell is filled, so a
        // change in license state applies without refreshing the list.
        if ( LicenseInfo.INSTANCE.getLicenseState().isLicensed()) {
            mainScene.getFactory().runTask(new OpenFileTask(mainScene, recentFile.getFile()));
        } else {
            // The dialog's owner window is taken from the cell's scene.
            new LicenseDialog(proFeatureCell.getScene().getWindow()).showDialog();
        }
    }

    @Override
    public void updateItem(RecentFile item, boolean empty) {
        updateRow(item, empty);
    }
}
