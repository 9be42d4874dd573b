/*
 * Tree row titled "Working Tree", built with its flag set to true, whose refresh only updates the
 * owner's action states.
 */
package unnamed;

public final class WorkingTreeItem extends TreeRow {
    final HistoryView owner;

    WorkingTreeItem(HistoryView owner) {
        super(owner, "Working Tree", true);
        this.owner = owner;
    }

    @Override
    public void refresh() {
        this.owner.getRx().updateActions();
    }
}
