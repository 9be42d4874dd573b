/*
 * Three editor kinds; entries caches them as a Kotlin EnumEntries list built from values().
 */
package unnamed;

import kotlin.enums.EnumEntries;
import kotlin.enums.EnumEntriesKt;

public enum EditorKind {
    TEXT_FIELD,
    TEXT_AREA,
    NUMERIC;

    private static final EnumEntries<EditorKind> entries;
    static {
        entries = EnumEntriesKt.enumEntries(values());
    }
}
