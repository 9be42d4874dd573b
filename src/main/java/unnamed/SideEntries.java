package unnamed;

import javafx.geometry.Side;

import kotlin.enums.EnumEntries;
import kotlin.enums.EnumEntriesKt;

/** Provides a cached EnumEntries list of [Side] enum values. */
public final class SideEntries {

    /** EnumEntries view of [javafx.geometry.Side]. */
    public static final EnumEntries<Side> ENTRIES = EnumEntriesKt.enumEntries(Side.values());
}
