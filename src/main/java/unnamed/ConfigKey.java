/*
 * A fixed set of configuration key names, written in lowercase. The constant names are used
 * exactly as written, including the leading underscore in _name.
 */
package unnamed;

import kotlin.enums.EnumEntries;
import kotlin.enums.EnumEntriesKt;

public enum ConfigKey {
    database,
    _name,
    generic,
    aliases,
    types,
    java,
    value_type,
    type,
    precision,
    text,
    defo_length,
    defo_decimal,
    pattern,
    options,
    options_title,
    update_cast,
    regexp_matchers,
    virtual,
    preferred;

    /**
     * Cached once from values() as a Kotlin EnumEntries list.
     */
    private static final EnumEntries entries = EnumEntriesKt.enumEntries(values());
}
