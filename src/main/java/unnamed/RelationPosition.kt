/*
 * Describes a routed relation between grid points and places and hit-tests its name label. The
 * label's anchor and size are computed lazily under a lock from the font size, the router's grid
 * unit and fromDir. Directions 0 and 2 draw rotated text, so their hit boxes swap width and
 * height. Equality and hashing use only the seven constructor values and ignore the cached label
 * geometry.
 */
package unnamed

class RelationPosition(
    val fromX: Int,
    val fromY: Int,
    val fromDir: Int,
    val toX: Int,
    val toY: Int,
    val toDir: Int,
    val name: String?
) {
    @Volatile private var cachedWidth = 0.0
    @Volatile private var cachedHeight = 0.0
    private var anchorX = 0.0
    private var anchorY = 0.0

    // A zero label width marks the anchor as not yet computed
    @Synchronized
    private fun computeAnchor() {
        if (cachedWidth != 0.0) return
        // Integer division of the font size sets the margins. A size of 12 gives pad 6 and offset
        // 3, and with grid unit 10 and fromX 2 the start x is 23.
        val m = (TextMetrics.font.size).toInt()
        val pad = m / 2
        val offset = m / 4
        var px = fromX * OrthogonalRouter.settings.gridUnit + offset
        var py = fromY * OrthogonalRouter.settings.gridUnit + offset
        // If measure returns 0, the early return above never fires and every later call
        // recomputes.
        cachedWidth = TextMetrics.measure(name)
        cachedHeight = TextMetrics.font.size

        // Direction 1 shifts right by pad and 2 shifts right and down. Direction 3 moves left by
        // the label width less pad, so the text ends pad past the start. Direction 0 shifts down,
        // and any other value keeps the offset position.
        when (fromDir) {
            1 -> px += pad
            2 -> {
                px += pad + offset
                py += pad
            }
            3 -> px -= cachedWidth - pad
            0 -> py += offset
        }
        anchorX = px
        anchorY = py
    }

    /**
     * Horizontal labels (directions 1 and 3) hit within the width plus 8 to the right of the
     * anchor and the height above it. Direction 0 spans the height to the left and the width
     * upward, and direction 2 spans right and downward. Any other direction never hits.
     */
    fun contains(x: Int, y: Int): Boolean {
        computeAnchor()
        var itHits = false
        when (fromDir) {
            3, 1 -> itHits =
                x >= anchorX - 2 && x <= anchorX + cachedWidth + 4 * 2 &&
                        y >= anchorY - cachedHeight - 2 && y <= anchorY + 2 * 2
            0 -> itHits = x >= this.anchorX - this.cachedHeight && x <= this.anchorX &&
                    y >= this.anchorY - this.cachedWidth && y <= this.anchorY
            2 -> itHits = x >= this.anchorX && x <= this.anchorX + this.cachedHeight &&
                    y >= this.anchorY && y <= this.anchorY + this.cachedWidth
        }
        return itHits
    }

    fun getAngle(): Int {
        return when (this.fromDir) {
            2 -> 90
            0 -> 270
            else -> 0
        }
    }

    fun getLabelWidth(): Double {
        computeAnchor()
        return cachedWidth
    }

    fun getLabelHeight(): Double {
        computeAnchor()
        return cachedHeight
    }
    fun getAnchorX(): Double {
        computeAnchor()
        return anchorX
    }

    fun getAnchorY(): Double {
        computeAnchor()
        return anchorY
    }

    override fun toString(): String {
        return "RelationPosition(fromX=$fromX, fromY=$fromY, fromDir=$fromDir, toX=$toX, toY=$toY, toDir=$toDir, name=$name)"
    }

    override fun hashCode(): Int {
        var result = fromX.hashCode()
        result = 31 * result + fromY.hashCode()
        result = 31 * result + fromDir.hashCode()
        result = 31 * result + toX.hashCode()
        result = 31 * result + toY.hashCode()
        result = 31 * result + toDir.hashCode()
        result = 31 * result + (name?.hashCode() ?: 0)
        return result
    }

    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other !is RelationPosition) return false
        if (fromX != other.fromX) return false
        if (fromY != other.fromY) return false
        if (fromDir != other.fromDir) return false
        if (toX != other.toX) return false
        if (toY != other.toY) return false
        if (toDir != other.toDir) return false
        if (name != other.name) return false
        return true
    }
}
