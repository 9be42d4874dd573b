/*
 * Two output modes, each tied to a flag: verbose reports true and quiet reports false through
 * isEnabled.
 */
package unnamed;

import kotlin.enums.EnumEntries;
import kotlin.enums.EnumEntriesKt;

public enum OutputMode {

    verbose(true),quiet(false);

    private final boolean enabled;
    private static final EnumEntries<OutputMode> entries = EnumEntriesKt.enumEntries(values());

    OutputMode(boolean enabled) {
        this.enabled = enabled;
    }

    public final boolean isEnabled() {
        return enabled;
    }
}
