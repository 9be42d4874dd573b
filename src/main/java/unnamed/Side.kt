package unnamed

/**
 * The two sides of a sync pair.
 */
enum class Side {
    left, right;

    fun opposite(): Side = if (this == left) right else left
}

typealias Side2 = Side
