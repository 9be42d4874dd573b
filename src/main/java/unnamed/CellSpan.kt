package unnamed

/** A merged region of a sheet: its top-left cell and how many rows and columns it covers. */
data class CellSpan(val row: Int, val column: Int, val rowSpan: Int, val columnSpan: Int) {
    val endRow: Int get() = row + rowSpan - 1
    val endCol: Int get() = column + columnSpan - 1

    /** Whether it shares a cell with the rows minR..maxR and columns minC..maxC. */
    fun overlaps(minR: Int, minC: Int, maxR: Int, maxC: Int): Boolean =
        row <= maxR && endRow >= minR && column <= maxC && endCol >= minC

    fun contains(r: Int, c: Int): Boolean = r in row..endRow && c in column..endCol
}

/** The rows and columns of a selection, bounds included. */
data class CellRange(val minRow: Int, val minCol: Int, val maxRow: Int, val maxCol: Int)
