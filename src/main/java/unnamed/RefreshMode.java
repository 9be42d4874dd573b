/*
 * Two refresh modes: a plain REFRESH or a COMPARE.
 */
package unnamed;

import kotlin.enums.EnumEntries;
import kotlin.enums.EnumEntriesKt;

public enum RefreshMode {
    REFRESH,
    COMPARE;

    private static final EnumEntries entries = EnumEntriesKt.enumEntries(values());
}
