/*
 * Holds a mutable index, defaulting to -1, and an optional Token2 target.
 */
package unnamed

internal class Anchor(
    var index: Int = -1,
    var target: Token2? = null
)
