/*
 * Size modes, each carrying a count of size units: NORMAL has 3, while LARGE and EXTRA_LARGE both
 * have 4, so the count alone cannot tell those two apart.
 */
package unnamed;

import kotlin.enums.EnumEntries;
import kotlin.enums.EnumEntriesKt;

public enum SizeMode {
    NORMAL(3),
    LARGE(4),
    EXTRA_LARGE(4);

    private final int sizeUnits;

    SizeMode(int sizeUnits) {
        this.sizeUnits = sizeUnits;
    }

    public final int getSizeUnits() {
        return this.sizeUnits;
    }

    private static final EnumEntries entries = EnumEntriesKt.enumEntries(values());
}
