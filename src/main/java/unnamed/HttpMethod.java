/*
 * The eight HTTP request methods; entries caches them as a Kotlin EnumEntries list.
 */
package unnamed;

import kotlin.enums.EnumEntries;
import kotlin.enums.EnumEntriesKt;

public enum HttpMethod {
    HEAD,
    OPTIONS,
    GET,
    POST,
    PUT,
    PATCH,
    DELETE,
    TRACE;

    private static final EnumEntries<HttpMethod> entries;
    static {
        entries = EnumEntriesKt.enumEntries(values());
    }
}
