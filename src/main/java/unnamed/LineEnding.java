/*
 * Three line-ending choices, with a Kotlin-style entries list built once from values().
 */
package unnamed;

import kotlin.enums.EnumEntries;
import kotlin.enums.EnumEntriesKt;

public enum LineEnding {
    PLATFORM,
    LF,
    CRLF;

    private static final EnumEntries entries;

    static {
        entries = EnumEntriesKt.enumEntries(LineEnding.values());
    }
}
