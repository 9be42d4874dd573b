/*
 * A placeholder node under a column folder, labelled "Please wait..." and shown with the wait
 * icon.
 */
package unnamed;

public final class WaitingTreeNode extends AttributedSql {
    WaitingTreeNode(ColumnFolder columnFolder) {
        super(columnFolder, "Please wait...");
    }

    @Override
    public NodeFactory getIcon() {
        return Icons.INSTANCE.getWaitIcon();
    }
}
