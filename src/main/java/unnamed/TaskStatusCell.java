/*
 * List cell for task entries. A wrapping, muted label holds the task text, a tooltip with the
 * timestamped description, and an icon for running, failed or succeeded. The label also starts
 * drags through DragStartHandler.
 */
package unnamed;

import javafx.scene.Node;
import javafx.scene.control.ContentDisplay;
import javafx.scene.control.Label;
import javafx.scene.control.ListCell;
import javafx.scene.control.Tooltip;

import kotlin.NoWhenBranchMatchedException;

public final class TaskStatusCell extends ListCell<TaskInfo> {

    /**
     * One label per cell, reused for every row it shows.
     */
    private final Label statusLabel;

    public TaskStatusCell() {
        this.statusLabel = new Label();
        this.statusLabel.setStyle("-fx-padding: 2px 0 2px 0;");
        this.statusLabel.setWrapText(true);
        this.statusLabel.getStyleClass().addAll("font-s", "text-muted");
        this.statusLabel.setMaxWidth(Double.MAX_VALUE);
        // A preferred width of 0 with an unbounded max width lets the label take the cell's width
        // and wrap there instead of widening the list for long text.
        this.statusLabel.setPrefWidth(0.0);
        this.statusLabel.setContentDisplay(ContentDisplay.RIGHT);
        this.statusLabel.setOnDragDetected(new DragStartHandler(this));
    }

    protected void updateTaskItem(TaskInfo item, boolean empty) {
        super.updateItem(item, empty);
        setText(null);
        // This clears the cell's own tooltip; the tooltip for a task is set on the label instead.
        setTooltip(null);
        setGraphic(null);
        if ( ! empty && item != null) {
            statusLabel.setText(item.toString());
            // A new Tooltip is built on each update of a non-empty row.
            statusLabel.setTooltip(new Tooltip(item.getTimestampedDescription()));
            Status state = item.getState();

            Node graphic;

            // Running and succeeded use the status style, and failed uses the error style. A null
            // state throws NullPointerException at this switch.
            switch (state) {
                case running : {
                    Icon runningIcon = Icons.INSTANCE.runningIcon();
                    String[] css1 = new String[1];
                    css1[0] = CssStyles.INSTANCE.statusStyle();
                    graphic = runningIcon.createNode(css1);
                    break;
                }

                case failed : {
                    Icon icon = Icons.INSTANCE.failedIcon();
                    String[] css = new String[1];
                    css[0] = CssStyles.INSTANCE.errorStyle();
                    graphic = icon.createNode(css);
                    break;
                }

                case succeed : {
                    Icon succeededIcon = Icons.INSTANCE.succeededIcon();
                    String[] css2 = new String[1];
                    css2[0] = CssStyles.INSTANCE.statusStyle();
                    graphic = succeededIcon.createNode(css2);
                    break;
                }

                default:
                    // Any other state throws, so a new Status constant needs its own case here
                    // before it can be shown.
                    throw new NoWhenBranchMatchedException();
            }
            statusLabel.setGraphic(graphic);
            setGraphic(statusLabel);
        }
    }

    @Override
    public void updateItem(TaskInfo item, boolean empty) {
        updateTaskItem(item, empty);
    }
}
