/*
 * The three origins a foreign key can have, kept in declaration order in entries.
 */
package unnamed;

import kotlin.enums.EnumEntries;
import kotlin.enums.EnumEntriesKt;

public enum ForeignKeyOrigin {
    User,
    Deduced,
    SuperTable;

    private static final EnumEntries entries = EnumEntriesKt.enumEntries(values());
}
