/*
 * Tree row titled "Revision" whose refresh only asks the owning HistoryView's resources to update
 * action states.
 */
package unnamed;

public final class RevisionItem extends TreeRow {
    final HistoryView owner;

    RevisionItem(HistoryView owner) {
        super(owner, "Revision", false);
        this.owner = owner;
    }

    @Override
    public void refresh() {
        this.owner.getRx().updateActions();
    }
}
