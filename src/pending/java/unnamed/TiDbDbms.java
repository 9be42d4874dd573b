package unnamed;

public final class TiDbDbms extends TiDbBase {
    /**
     * Created once, when the class loads.
     */
    public static final TiDbCompanionHolder companion = new TiDbCompanionHolder(null);

    public TiDbDbms() {
        super("TiDB");
    }
}
