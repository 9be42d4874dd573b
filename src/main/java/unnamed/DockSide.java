/*
 * Docking positions, each tied to the JavaFX Side it docks against; CENTER has no side.
 */
package unnamed;

import javafx.geometry.Side;

import kotlin.enums.EnumEntries;
import kotlin.enums.EnumEntriesKt;

public enum DockSide {
    TOP(Side.TOP),
    LEFT(Side.LEFT),
    /**
     * getSide returns null for CENTER, so callers must handle that case.
     */
    CENTER(null),
    RIGHT(Side.RIGHT),
    BOTTOM(Side.BOTTOM);

    private final Side side;

    private DockSide(Side side){
        this.side = side;
    }

    public final Side getSide() {
        return side;
    }

    private static final EnumEntries<DockSide> entries;

    static {
        entries = EnumEntriesKt.enumEntries(values());
    }
}
