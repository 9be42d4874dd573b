/*
 * Table cell that shows a commit's summary line, as formatted by the owning HistoryView, in small
 * gray text. Text and graphic are cleared first and filled only for a non-empty row with a commit.
 */
package unnamed;

import javafx.scene.control.TableCell;

import org.eclipse.jgit.revplot.PlotCommit;

final class SummaryCell extends TableCell {
    final HistoryView owner;

    public SummaryCell(HistoryView owner) {
        this.owner = owner;
        this.getStyleClass().addAll("text-gray", "font-s");
    }

    protected void updateCell(PlotCommit commit, boolean empty) {
        super.updateItem(commit, empty);
        this.setText(null);
        this.setGraphic(null);
        if (!empty && commit != null) {
            this.setText(this.owner.formatCommit(commit));
        }

    }

    @Override
    public void updateItem(Object item, boolean empty) {
        this.updateCell((PlotCommit) item, empty);
    }
}
