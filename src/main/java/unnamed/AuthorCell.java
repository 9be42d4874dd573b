/*
 * Table cell that shows a commit's author name in small gray text. updateItem casts its item to
 * PlotCommit and passes it to updateCell, which clears the cell and then fills it only for a
 * non-empty row with a commit.
 */
package unnamed;

import javafx.scene.control.TableCell;

import org.eclipse.jgit.revplot.PlotCommit;

final class AuthorCell extends TableCell {
    public AuthorCell() {
        this.getStyleClass().addAll("text-gray", "font-s");
    }

    protected void updateCell(PlotCommit commit, boolean empty) {
        super.updateItem(commit, empty);
        this.setText(null);
        this.setGraphic(null);
        if (!empty && commit != null) {
            this.setText(commit.getAuthorIdent().getName());
        }

    }

    @Override
    public void updateItem(Object item, boolean empty) {
        this.updateCell((PlotCommit) item, empty);
    }
}
