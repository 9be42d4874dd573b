/*
 * Three kinds of list source, with a Kotlin-style EnumEntries list built from values() when the
 * class initializes.
 */
package unnamed;

import kotlin.enums.EnumEntries;
import kotlin.enums.EnumEntriesKt;

public enum ListSourceType {
    STATIC_LIST,
    DYNAMIC_LIST,
    USER_INPUT;

    private static final EnumEntries entries;

    static {
        entries = EnumEntriesKt.enumEntries(ListSourceType.values());
    }
}
