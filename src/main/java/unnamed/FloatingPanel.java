/*
 * Wraps an undecorated, transparent, non-modal window whose only content is a rounded, partly
 * transparent pane. show opens the window, or focuses it if it is already open.
 */
package unnamed;

import javafx.scene.Scene;
import javafx.scene.layout.StackPane;
import javafx.scene.paint.Color;
import javafx.stage.Modality;
import javafx.stage.Stage;
import javafx.stage.StageStyle;

public final class FloatingPanel {

    private final Stage stage;
    private final StackPane pane;

    public FloatingPanel() {
        StackPane pane = new StackPane();

        // The 8-pixel radius rounds the corners of the pane's background.
        pane.setStyle("-fx-background-color: #33a02777; -fx-background-radius: 8;");

        this.pane = pane;

        Stage s = new Stage();

        // The style must be set before the stage is first shown; with the transparent scene fill,
        // only the pane's own background is drawn.
        s.initStyle(StageStyle.TRANSPARENT);
        s.initModality(Modality.NONE);

        Scene scene = new Scene(this.pane, Color.TRANSPARENT);

        s.setScene(scene);

        this.stage = s;
    }

    public final Stage getStage() {
        return stage;
    }

    public final void show() {
        if (!stage.isShowing()) {
            stage.show();
        }
        else {
            stage.requestFocus();
        }
    }

    /**
     * hide and close both call close, so they behave the same.
     */
    public final void hide() {
        stage.close();
    }

    public final void close() {
        stage.close();
    }
}
