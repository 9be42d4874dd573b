/*
 * Three-constant enum with a Kotlin entries list built from values() in declaration order.
 */
package unnamed;

import kotlin.enums.EnumEntries;
import kotlin.enums.EnumEntriesKt;

public enum BooleanFormat {

    zeroOrOne,
    yesNo,
    trueFalse;

    private static final EnumEntries entries = EnumEntriesKt.enumEntries(values());
}
