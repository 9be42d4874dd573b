/*
 * Two sync modes, MANUAL and DIAGRAM. getEntries returns the Kotlin entries list, which is cached
 * once from values().
 */
package unnamed;

import kotlin.enums.EnumEntries;
import kotlin.enums.EnumEntriesKt;

enum SyncMode {
    MANUAL,
    DIAGRAM;

    private static final EnumEntries entries = EnumEntriesKt.enumEntries(values());

    public static EnumEntries getEntries() {
        return entries;
    }
}
