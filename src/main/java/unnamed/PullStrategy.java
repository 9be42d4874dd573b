/*
 * Four pull strategies, from FetchAll through Rebase, with a Kotlin entries list built once from
 * values().
 */
package unnamed;

import kotlin.enums.EnumEntries;
import kotlin.enums.EnumEntriesKt;

public enum PullStrategy {
    FetchAll,
    FastForwardIfPossible,
    FastForwardOnly,
    Rebase;

    private static final EnumEntries<PullStrategy> entries;

    static {
        entries = EnumEntriesKt.enumEntries(values());
    }

}
