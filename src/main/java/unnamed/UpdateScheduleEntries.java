/*
 * Holds a Kotlin EnumEntries list of UpdateSchedule's values, built once when the class
 * initialises.
 */
package unnamed;

import com.install4j.api.update.UpdateSchedule;

import kotlin.enums.EnumEntries;
import kotlin.enums.EnumEntriesKt;

public final class UpdateScheduleEntries {
    /** EnumEntries view of [UpdateSchedule]. */
    public static final EnumEntries<UpdateSchedule> ENTRIES = EnumEntriesKt.enumEntries(UpdateSchedule.values());
}
