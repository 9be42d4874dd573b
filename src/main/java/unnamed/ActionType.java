/*
 * Two action kinds, validate and export, with their Kotlin entries list.
 */
package unnamed;

import kotlin.enums.EnumEntries;
import kotlin.enums.EnumEntriesKt;

public enum ActionType {
    validate, export;

    private static final EnumEntries entries = EnumEntriesKt.enumEntries(values());

}
