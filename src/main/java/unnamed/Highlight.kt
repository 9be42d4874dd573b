package unnamed

/** A highlighted column range of one line. */
class Highlight(val start: Int, val end: Int)
