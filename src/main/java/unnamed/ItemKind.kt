package unnamed

/**
 * What the right side of a diff dialog was read from.
 */
enum class ItemKind { script }
