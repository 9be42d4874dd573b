/*
 * Two outcomes a dialog's apply can return, CLOSE or DO_NOT_CLOSE, plus a CloseModeFactory
 * companion and a Kotlin entries list.
 */
package unnamed;

import kotlin.enums.EnumEntries;
import kotlin.enums.EnumEntriesKt;

public enum DialogResult {
    CLOSE,
    DO_NOT_CLOSE;

    private static final EnumEntries<DialogResult> entries = EnumEntriesKt.enumEntries(values());

    public static final CloseModeFactory Companion;

    static {
        Companion = new CloseModeFactory(null);
    }

}
