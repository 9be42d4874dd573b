/*
 * Table cell that paints each commit's graph lane with the owning HistoryView's plot renderer and
 * keeps the commit id as tooltip text.
 */
package unnamed;

import javafx.scene.canvas.Canvas;
import javafx.scene.control.TableCell;
import javafx.scene.control.Tooltip;

import org.eclipse.jgit.revplot.PlotCommit;

final class GraphCell extends TableCell {
    /**
     * One 200x22 canvas per cell is repainted on every update instead of a new one being
     * allocated.
     */
    private final Canvas graphCanvas = new Canvas(200.0, 22.0);
    private final Tooltip tooltip = new Tooltip();
    final HistoryView owner;

    public GraphCell(HistoryView owner) {
        this.owner = owner;
        this.setStyle("-fx-padding: 0px;");
    }


    protected void updateCell(PlotCommit commit, boolean empty) {
        super.updateItem(commit, empty);
        this.setText(null);
        this.setGraphic(null);
        // The tooltip text is reset first, so a reused cell never keeps the previous commit's id.
        this.tooltip.setText(null);
        if (!empty) {
            HistoryView.getPlotRenderer(this.owner).paint(commit, this.graphCanvas);
            this.setGraphic(this.graphCanvas);
            if (commit != null) {
                this.tooltip.setText(commit.getName());
            }
        }

    }

    @Override
    public void updateItem(Object item, boolean empty) {
        this.updateCell((PlotCommit) item, empty);
    }
}
