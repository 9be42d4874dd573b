/*
 * Maps a table type name to a TableKind, ignoring case: "GLOBAL TEMPORARY", "LOCAL TEMPORARY" and
 * "SYSTEM TABLE" give GLOBAL_TEMPORARY, and any other value, including null, gives PERMANENT.
 */
package unnamed

object TableTypeFactory {
    @JvmStatic
    fun fromName(type: String?): TableKind {
        return if ("GLOBAL TEMPORARY".equals(type, ignoreCase = true)) {
            TableKind.GLOBAL_TEMPORARY
        } else if ("LOCAL TEMPORARY".equals(type, ignoreCase = true)) {
            TableKind.GLOBAL_TEMPORARY
        } else if ("SYSTEM TABLE".equals(type, ignoreCase = true)) {
            TableKind.GLOBAL_TEMPORARY
        } else {
            TableKind.PERMANENT
        }
    }
}
