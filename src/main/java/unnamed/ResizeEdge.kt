package unnamed

/** A side or corner of a screen that a dragged window snaps to. */
enum class ResizeEdge { TOP, BOTTOM, LEFT, RIGHT, TOP_LEFT, TOP_RIGHT, BOTTOM_LEFT, BOTTOM_RIGHT }
