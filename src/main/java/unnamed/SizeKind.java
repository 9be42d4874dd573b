/*
 * Tells how a type is sized: LENGTH, PRECISION and DECIMAL count as sized, NONE and ENUMERATION do
 * not, and isDecimal holds only for DECIMAL.
 */
package unnamed;

import kotlin.enums.EnumEntries;
import kotlin.enums.EnumEntriesKt;

public enum SizeKind {
    NONE,
    LENGTH,
    PRECISION,
    DECIMAL,
    ENUMERATION;

    private static final EnumEntries<SizeKind> $ENTRIES = EnumEntriesKt.enumEntries(values());

    public final boolean isSized() {
        return this == LENGTH || this == PRECISION || this == DECIMAL;
    }

    public final boolean isDecimal() {
        return this == DECIMAL;
    }

    public static EnumEntries<SizeKind> getEntries() {
        return $ENTRIES;
    }
}
