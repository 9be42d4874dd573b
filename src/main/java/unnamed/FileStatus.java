/*
 * Eight file states, from CONFLICTING through STAGED, with a Kotlin EnumEntries list built once
 * from values().
 */
package unnamed;

import kotlin.enums.EnumEntries;
import kotlin.enums.EnumEntriesKt;

public enum FileStatus {
    CONFLICTING,
    ADDED,
    MISSING,
    MODIFIED,
    REMOVED,
    CHANGED,
    UNTRACKED,
    STAGED;

    private static final EnumEntries<FileStatus> entries;

    static {
        entries = EnumEntriesKt.enumEntries(values());
    }

}
