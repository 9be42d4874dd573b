/*
 * Tree-table cell that shows, for active PlanNode items, a fixed-height rectangle whose position
 * and width are bound to the cell width as percentages; other rows show nothing.
 */
package unnamed;

import javafx.scene.control.ContentDisplay;
import javafx.scene.control.TreeTableCell;
import javafx.scene.shape.Rectangle;

import kotlin.ranges.RangesKt;

/**
 * Tree-table cell that draws a bar between the item's start and end percentages.
 */
public final class ProgressBarCell extends TreeTableCell<PlanNode, PlanNode> {

    private final Rectangle bar;

    public ProgressBarCell() {
        this.setContentDisplay(ContentDisplay.GRAPHIC_ONLY);
        this.bar = new Rectangle();
    }

    protected void updateProgress(PlanNode item, boolean empty) {
        super.updateItem(item, empty);
        // Reset on every update because cells are reused, so empty, null or inactive rows keep no
        // graphic.
        this.setGraphic(null);
        if (!empty && item != null && item.isActive()) {
            this.bar.xProperty().bind(this.widthProperty().multiply(item.getStartPercent() / 100.0));
            // The bar is at least one percent wide: start 20 and end 50 in a 200-pixel cell give x
            // 40 and width 60, while an end not above the start gives 2 pixels.
            this.bar.widthProperty().bind(this.widthProperty().multiply((double) RangesKt.coerceAtLeast(item.getEndPercent() - item.getStartPercent(), 1) / 100));
            this.bar.setHeight(18.0);
            this.setGraphic(this.bar);
            this.bar.setStyle("-fx-fill: #4caf50;");
        }
    }

    @Override
    public void updateItem(PlanNode item, boolean empty) {
        updateProgress(item, empty);
    }
}
