package unnamed

/**
 * Grid of string cells with optional per-cell tags and a list of merged regions. rows and cols
 * must be at least 1, or the coerceIn calls in addRegion throw.
 */
class CellGrid(private val rows: Int, private val cols: Int) {

    private val values = Array(rows) { Array(cols) { "" } }
    private val tags = Array(rows) { arrayOfNulls<String>(cols) }
    val regions = mutableListOf<CellSpan>()

    fun getValue(row: Int, col: Int): String = values[row][col]

    fun setValue(row: Int, col: Int, value: String) {
        // Writes outside the grid are ignored silently, but getValue and getTag throw for the same
        // indices.
        if (row in 0 until rows && col in 0 until cols) values[row][col] = value
    }

    fun getTag(row: Int, col: Int): String? = tags[row][col]

    fun setTag(row: Int, col: Int, tag: String?) {
        if (row in 0 until rows && col in 0 until cols) tags[row][col] = tag
    }

    /**
     * Matches only a region's top-left corner, not any cell inside it.
     */
    fun findRegion(row: Int, col: Int): CellSpan? =
        regions.find { region -> region.row == row && region.column == col }

    /**
     * Add a merge region. Expands to contain all overlapping regions
     * and clears cells inside the merged area.
     */
    fun addRegion(startRow: Int, startCol: Int, endRow: Int, endCol: Int) {
        // Clamps each bound into the grid, so a request that runs past the edges is cut to fit.
        var minR = startRow.coerceIn(0, rows - 1)
        var minC = startCol.coerceIn(0, cols - 1)
        var maxR = endRow.coerceIn(0, rows - 1)
        var maxC = endCol.coerceIn(0, cols - 1)

        // Grow the range until it covers every region it overlaps
        var changed = true
        // Repeats full passes because widening the box can make it overlap a region already
        // skipped earlier in the pass. It stops because the bounds only widen and are limited by
        // existing regions.
        while (changed) {
            changed = false
            for (region in regions) {
                if (region.overlaps(minR, minC, maxR, maxC)) {
                    if (region.row < minR) { minR = region.row; changed = true }
                    if (region.column < minC) { minC = region.column; changed = true }
                    if (region.endRow > maxR) { maxR = region.endRow; changed = true }
                    if (region.endCol > maxC) { maxC = region.endCol; changed = true }
                }
            }
        }

        // Remove all existing regions that overlap with the merged area
        regions.removeAll { overlapsBounds(minR, minC, maxR, maxC, it) }

        // Adding a single cell (no span) is not a merge
        if (maxR <= minR && maxC <= minC) return

        // Clear values inside the merged area except the top-left cell
        for (r in minR..maxR) {
            // Reached only for spans wider than one cell. Any overlapping regions are already gone
            // by here, so a single-cell request just removes them.
            for (c in minC..maxC) {
                if (r != minR || c != minC) values[r][c] = ""
            }
        }

        // Bounds are inclusive, so rows 2..4 become a height of 3.
        regions.add(CellSpan(minR, minC, maxR - minR + 1, maxC - minC + 1))
    }

    /**
     * Remove the region containing the given cell.
     * Returns true if a region was removed.
     */
    fun removeRegionAt(row: Int, col: Int): Boolean =
        regions.removeAll { containsCell(row, col, it) }

    private fun overlapsBounds(minR: Int, minC: Int, maxR: Int, maxC: Int, span: CellSpan): Boolean =
        span.overlaps(minR, minC, maxR, maxC)

    private fun containsCell(row: Int, col: Int, span: CellSpan): Boolean =
        span.contains(row, col)
}
