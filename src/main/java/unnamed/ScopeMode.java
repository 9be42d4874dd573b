/*
 * Three scopes: a table alone, a table with its children, or children only.
 */
package unnamed;

import kotlin.enums.EnumEntries;
import kotlin.enums.EnumEntriesKt;

public enum ScopeMode {
   table,
   table_and_children,
   children;

   private static final EnumEntries<ScopeMode> entries = EnumEntriesKt.enumEntries(values());
}
