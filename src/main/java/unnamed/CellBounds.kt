package unnamed

/** Overlay-local (min, max) extents for each laid-out data column/row index. */
internal class CellBounds(
    val columnBounds: Map<Int, DoubleArray>,
    val rowBounds: Map<Int, DoubleArray>,
)
