package unnamed

/** A highlighted column range of one line. */
data class Highlight(val start: Int, val end: Int)
