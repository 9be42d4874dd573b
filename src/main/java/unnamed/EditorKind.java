package unnamed;

import kotlin.enums.EnumEntries;
import kotlin.enums.EnumEntriesKt;

/**
 * Reordering these constants changes their ordinals and the order of entries.
 */
public enum EditorKind {
    TEXT_FIELD,
    TEXT_AREA,
    NUMERIC;

    private static final EnumEntries<EditorKind> entries;
    static {
        EnumEntries<EditorKind> enumEntries = EnumEntriesKt.enumEntries(values());
        entries = enumEntries;
    }
}
