/*
 * Three modes for handling groups, kept in declaration order in entries.
 */
package unnamed;

import kotlin.enums.EnumEntries;
import kotlin.enums.EnumEntriesKt;

public enum GroupMode {
    KEEP_GROUPS,
    REMOVE_GROUPS,
    SIMPLE;

    private static final EnumEntries entries = EnumEntriesKt.enumEntries(values());
}
