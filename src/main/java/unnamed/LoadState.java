/*
 * Seven-constant enum, listed in declaration order, with a Kotlin entries list built from
 * values().
 */
package unnamed;

import kotlin.enums.EnumEntries;
import kotlin.enums.EnumEntriesKt;

public enum LoadState {

    FRESH,
    QUEUED_FOR_LOAD,
    LOADING,
    DONE,
    INSERT,
    TIMEOUT,
    FAILED;

    private static final EnumEntries entries = EnumEntriesKt.enumEntries(values());
}
