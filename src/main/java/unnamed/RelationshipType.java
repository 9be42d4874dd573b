/*
 * Relationship kinds whose codes use bit 20 (Identifying, 0x00100000) and bit 21 (ManyToMany).
 * These bits do not overlap RelationCardinality's high-byte codes. NonIdentifying is 0.
 */
package unnamed;

import kotlin.enums.EnumEntries;
import kotlin.enums.EnumEntriesKt;

public enum RelationshipType {
    NonIdentifying(0),
    Identifying(0x00100000),
    ManyToMany(0x00200000);

    public static final RelationTypeResolver companion = new RelationTypeResolver();
    private final int code;
    private static final EnumEntries<RelationshipType> $ENTRIES = EnumEntriesKt.enumEntries(values());

    RelationshipType(int code) {
        this.code = code;
    }

    public final int getCode() {
        return this.code;
    }

    public static EnumEntries<RelationshipType> getEntries() {
        return $ENTRIES;
    }

}
