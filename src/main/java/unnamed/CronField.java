/*
 * Enumerates cron schedule fields, each with a fixed position number running from 0 for minute to
 * 6 for year, matching declaration order.
 */
package unnamed;

import kotlin.enums.EnumEntries;
import kotlin.enums.EnumEntriesKt;

public enum CronField {
   minute(0),
   hour(1),
   dayOfWeek(2),
   dayOfMonth(3),
   dayOfYear(4),
   month(5),
   year(6);

   private final int position;
   /**
    * Kotlin's read-only list of all constants, built once when the enum loads.
    */
   private static final EnumEntries<CronField> entries = EnumEntriesKt.enumEntries(values());

   private CronField(int position) {
      this.position = position;
   }

   public final int getPosition() {
      return this.position;
   }

   public static EnumEntries<CronField> getEntries() {
      return entries;
   }
}
