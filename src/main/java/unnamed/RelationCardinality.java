/*
 * Cardinalities of a relation end. Each code steps by 0x01000000, so the values 0 to 5 occupy the
 * high byte: OneMore is 2 << 24 = 0x02000000. ZeroMore is 0 and adds no bits.
 */
package unnamed;

import kotlin.enums.EnumEntries;
import kotlin.enums.EnumEntriesKt;

public enum RelationCardinality {
    ZeroMore(0),
    ZeroOne(0x01000000),
    OneMore(0x02000000),
    One(0x03000000),
    Range(0x04000000),
    Arrow(0x05000000);

    public static final CardinalityResolver companion = CardinalityResolver.INSTANCE;
    private final int code;
    private static final EnumEntries<RelationCardinality> $ENTRIES = EnumEntriesKt.enumEntries(values());

    RelationCardinality(int code) {
        this.code = code;
    }

    public final int getCode() {
        return this.code;
    }

    public static EnumEntries<RelationCardinality> getEntries() {
        return $ENTRIES;
    }

}
