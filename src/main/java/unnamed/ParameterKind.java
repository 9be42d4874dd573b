/*
 * Enumerates seven parameter kinds, among them a root, check box and radio groups, branches,
 * variables, text and optional entries.
 */
package unnamed;

import kotlin.enums.EnumEntries;
import kotlin.enums.EnumEntriesKt;

public enum ParameterKind {
   ROOT,
   CHECK_BOX_GROUP,
   RADIO_GROUP,
   BRANCH,
   VARIABLE,
   TEXT,
   OPTIONAL;

   private static final EnumEntries<ParameterKind> entries = EnumEntriesKt.enumEntries(values());
}
