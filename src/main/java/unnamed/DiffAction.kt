package unnamed

/**
 * What the user chose for a difference: merge it into the left side, commit the right side, or neither.
 */
enum class DiffAction { noAction, toLeft, toRight }
