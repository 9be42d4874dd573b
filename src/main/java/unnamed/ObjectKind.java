/*
 * Enumerates three object kinds: settings, DBMS, and DBMS data type.
 */
package unnamed;

import kotlin.enums.EnumEntries;
import kotlin.enums.EnumEntriesKt;

public enum ObjectKind {
   SETTINGS,
   DBMS,
   DBMS_DATA_TYPE;

   private static final EnumEntries<ObjectKind> entries = EnumEntriesKt.enumEntries(values());
}
