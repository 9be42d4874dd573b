/*
 * Six corner placement values, with a Kotlin EnumEntries list built once from values().
 */
package unnamed;

import kotlin.enums.EnumEntries;
import kotlin.enums.EnumEntriesKt;

public enum CornerPosition {
    SV,
    SE,
    NV,
    NE,
    NO,
    Round;

    private static final EnumEntries<CornerPosition> entries;

    static {
        entries = EnumEntriesKt.enumEntries(values());
    }

}
