package unnamed;

public final class StarburstDbms extends StarburstBase {
    /**
     * Created once, when the class loads.
     */
    public static final StarburstCompanionHolder companion = new StarburstCompanionHolder(null);

    public StarburstDbms() {
        // The display name is the only value this class supplies.
        super("Starburst");
    }
}
