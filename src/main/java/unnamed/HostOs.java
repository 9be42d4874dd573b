/*
 * Three-constant enum with a Kotlin entries list in declaration order.
 */
package unnamed;

import kotlin.enums.EnumEntries;
import kotlin.enums.EnumEntriesKt;

public enum HostOs {

    WINDOWS,
    MAC,
    LINUX;

    private static final EnumEntries entries = EnumEntriesKt.enumEntries(values());
}
