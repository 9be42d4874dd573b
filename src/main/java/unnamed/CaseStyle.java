/*
 * Four-constant enum exposing a companion object and a Kotlin entries list built from values() in
 * declaration order.
 */
package unnamed;

import kotlin.enums.EnumEntries;
import kotlin.enums.EnumEntriesKt;

public enum CaseStyle {

    lower,
    upper,
    lowerc,
    mixed;

    public static final CaseStyleCompanion Companion = new CaseStyleCompanion(null);

    private static final EnumEntries entries = EnumEntriesKt.enumEntries(values());
}
