/*
 * Six row kinds, kept in declaration order in entries, from column to moreColumns.
 */
package unnamed;

import kotlin.enums.EnumEntries;
import kotlin.enums.EnumEntriesKt;

public enum RowKind {
    column,
    checkbox,
    index,
    collapse,
    fk,
    moreColumns;

    private static final EnumEntries entries = EnumEntriesKt.enumEntries(values());
}
