package unnamed;

public final class WaitingTableRow extends LoadingTableRow {
    WaitingTableRow(IndexFolder indexFolder) {
        super(indexFolder, "Please wait...");
    }

    @Override
    public NodeFactory getIcon() {
        return (NodeFactory) Icons.INSTANCE.getWaitIcon();
    }
}
