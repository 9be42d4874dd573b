package unnamed

/** One edited cell of a result grid: its row and column. */
data class CellEdit(val row: Int, val column: Int)
