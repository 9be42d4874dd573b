/*
 * A StringPreference whose header must be non-null.
 */
package unnamed

class SimpleStringPreference(
    header: HeaderItem,
    id: String
) : StringPreference(header, id)
