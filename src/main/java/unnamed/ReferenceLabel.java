/*
 * Text choices for a reference, each pairing a constant with a human-readable label; getEntries
 * returns all four in declaration order, from fk_name to no_text.
 */
package unnamed;

import kotlin.enums.EnumEntries;
import kotlin.enums.EnumEntriesKt;

public enum ReferenceLabel {
    fk_name("Foreign Key Name"),
    columns("Column Name"),
    cascade("Cascade Action"),
    no_text("No Text");

    private final String label;
    private static final EnumEntries entries = EnumEntriesKt.enumEntries(values());

    ReferenceLabel(String label) {
        this.label = label;
    }

    public final String getLabel() {
        return this.label;
    }

    public static EnumEntries getEntries() {
        return entries;
    }
}
