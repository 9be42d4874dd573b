/*
 * A placeholder row under an index folder, labelled "Please wait..." and shown with the wait icon.
 */
package unnamed;

public final class WaitingTableRow extends LoadingTableRow {
    WaitingTableRow(IndexFolder indexFolder) {
        super(indexFolder, "Please wait...");
    }

    @Override
    public NodeFactory getIcon() {
        return Icons.INSTANCE.getWaitIcon();
    }
}
