package unnamed;

import kotlin.enums.EnumEntries;
import kotlin.enums.EnumEntriesKt;

/**
 * Chooses column width from either the header name or the cell content. Reordering the constants
 * changes their ordinals.
 */
public enum ColumnFitMode {
    /**
     * Fit column to the column name width.
     */
    FIT_COLUMN_NAME,
    /**
     * Fit column to the content.
     */
    FIT_CONTENT;

    private static final EnumEntries<ColumnFitMode> entries;
    static {
        entries = EnumEntriesKt.enumEntries(values());
    }
}
