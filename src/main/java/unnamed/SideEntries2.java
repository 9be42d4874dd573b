/*
 * Exposes JavaFX's four Side constants as a Kotlin EnumEntries list.
 */
package unnamed;

import javafx.geometry.Side;

import kotlin.enums.EnumEntries;
import kotlin.enums.EnumEntriesKt;

public final class SideEntries2 {
   public static final EnumEntries<Side> sideEntries = EnumEntriesKt.enumEntries(Side.values());
}
