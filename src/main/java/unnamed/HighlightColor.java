/*
 * Four highlight choices, with Unset first, plus a companion helper object and a Kotlin entries
 * list built from values().
 */
package unnamed;

import kotlin.enums.EnumEntries;
import kotlin.enums.EnumEntriesKt;

public enum HighlightColor {
    Unset,
    Red,
    Blue,
    Green;

    public static final HighlightColorCompanion Companion;

    private static final EnumEntries<HighlightColor> entries = EnumEntriesKt.enumEntries(values());

    static {
        Companion = new HighlightColorCompanion(null);
    }

}
