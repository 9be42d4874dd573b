/*
 * Routes are stored as packed Long cells on a grid. markRoute lays a route cell by cell from its
 * start until it reaches a cell with the stop bit, then records a RelationPosition in
 * drawing.routing.routes. traceRoute and sweepRoute later follow the same cells from a route's
 * stored start, using the direction bits, to draw the path or to set highlight bits.
 * collectRoutesAt walks from a clicked cell to gather the relations whose lines pass there. At a
 * crossing the walkers keep their heading; at other cell kinds they turn to the direction stored
 * in the cell.
 */
package unnamed

import com.alravia.dbschema.diagram.model.Drawing
import java.util.concurrent.ConcurrentHashMap
import kotlin.math.ceil
import kotlin.math.max
import kotlin.math.truncate

/**
 * Routes relation lines over a grid of cells. Each cell packs its state into a Long:
 *  bits 20-23 - cell kind: 0x1 segment, 0x2 crossing, 0x3 merge, 0x8 and 0x9 route ends
 *  bits 10-11 and 12-13 - directions (index into the step tables)
 *  bit 17 - a route stops on this cell
 *  bits 24-26 - cardinality
 *  bits 32-33 - highlight flags set by sweepRoute
 *  bits 27-29 and 36-39 - relation flags, bits 40 and up - a color value for relation lines
 */
class OrthogonalRouter(private val drawing: Drawing) {

    /**
     * Holds each relation's stored start and end cells and directions; the walkers and findRouteAt
     * read only this map.
     */
    val routes: ConcurrentHashMap<Relationship, RelationPosition> = ConcurrentHashMap()

    /**
     * Indexed as cells[x][y]; the walkers check bounds against gridWidth and gridHeight, not
     * against the array sizes.
     */
    var cells: Array<LongArray> = arrayOf<LongArray>()

    /**
     * walkRoute rechecks isConnected on every step and returns as soon as it turns false.
     */
    @set:Synchronized
    var connection: ConnectionState = ConnectionState.NotConnected

    var gridWidth: Int = 0
    var gridHeight: Int = 0

    var cornerOffsets: Array<IntArray> = arrayOf<IntArray>()

    /**
     * collectRoutesAt clears this list on each call and returns the same list, so a list returned
     * earlier changes on the next call.
     */
    private val result: MutableList<Relationship> = ArrayList<Relationship>()
    private var pendingMarks = arrayOf<IntArray>()

    fun collectRoutesAt(x: Double, y: Double, includeEndpoints: Boolean): MutableList<Relationship> {
        result.clear()

        // Pixels become cell indices by dividing by gridUnit and truncating; with gridUnit 19,
        // x=40 gives column 2. The -1 makes walkRoute take its first direction from bits 12-13 of
        // that cell.
        walkRoute((x / gridUnit).toInt(), (y / gridUnit).toInt(), -1)

        if (includeEndpoints) {
            // findRouteAt is given truncated pixel coordinates, not cell indices, and its hit is
            // added even if the walk already collected it.
            val hit = findRouteAt(x.toInt(), y.toInt())
            if (hit != null) {
                result.add(hit)
            }
        }

        return result
    }

    /**
     * Returns the first relation, in map iteration order, whose position contains the point, and
     * only while the state is ConnectedAll or ConnectedSome.
     */
    private fun findRouteAt(x: Int, y: Int): Relationship? {
        if (connection == ConnectionState.ConnectedAll || connection == ConnectionState.ConnectedSome) {
            for (it in routes.keys.iterator()) {
                val position = routes[it]!!
                if (position.contains(x, y)) {
                    return it
                }
            }
        }
        return null
    }

    /**
     * Follows cells until it meets a 0x9 end cell, leaves the grid or uses up 700 steps. It then
     * adds every relation whose start lies on the last cell reached. An empty start cell (kind 0)
     * returns at once.
     */
    private fun walkRoute(startX: Int, startY: Int, startDir: Int) {
        if (!connection.isConnected || startX < 0 || startX >= gridWidth || startY < 0 || startY >= gridHeight)
            return

        var cx = startX
        var cy = startY
        var cell = cells[cx][cy]
        if ((cell and 0x00F00000) == 0x00000000L) {
            return
        }

        var cd = if (startDir == -1) ((cell shr 12) and 3).toInt() else startDir
        var budget = 700
        while ((cell and 0x00F00000) != 0x00900000L && budget-- > 0) {
            if (!connection.isConnected) {
                return
            }

            // Steps with the alt tables, the same tables markRoute uses when laying a route down.
            val nx = cx + altRowSteps[cd]
            val ny = cy + altColSteps[cd]
            if (nx < 0 || nx >= gridWidth || ny < 0 || ny >= gridHeight) break
            cx = nx; cy = ny
            cell = cells[cx][cy]

            // At a merge, routes ending here are walked too. A relation already collected is
            // skipped, which stops repeated recursion into it.
            if ((cell and 0x00F00000).toInt() == 0x00300000) {
                for (entry in routes.entries) {
                    val t = entry.key
                    val r = entry.value

                    // The recursion restarts at the merge cell and uses the other route's stored
                    // end direction.
                    if (r.toX == cx && r.toY == cy && t !in result && result.add(t)) {
                        walkRoute(r.toX, r.toY, r.toDir)
                    }
                }
            }

            // A crossing keeps the current heading; any other kind turns to bits 12-13.
            cd = if ((cell and 0x00F00000).toInt() == 0x00200000) cd else ((cell shr 12) and 3).toInt()
        }

        // result is a list, so a relation that starts here is appended again even if it is already
        // present.
        for (entry in routes.entries) {
            val t = entry.key
            val r = entry.value

            if (r.fromX == cx && r.fromY == cy) {
                result.add(t)
            }
        }
    }

    /**
     * Sets or clears the highlight bits along the route. It returns 0 if the route is missing or
     * leaves the grid. Otherwise it returns the step count, either on reaching a 0x8 cell or once
     * the count passes 10200.
     */
    fun sweepRoute(level: Relationship, v: Boolean, h: Boolean): Int {
        val route = routes[level] ?: return 0

        var curX = route.fromX
        var curY = route.fromY
        var curDir = ((cells[curX][curY] shr 10) and 3).toInt()

        setCellFlags(v, h, curX, curY)

        val limit = 10200
        var c = 0

        while (true) {
            val n1 = curX + rowSteps[curDir]
            val n2 = curY + colSteps[curDir]
            if (n1 < 0 || n1 >= gridWidth || n2 < 0 || n2 >= gridHeight) {
                return 0
            }
            curX = n1
            curY = n2

            val cell = cells[curX][curY]

            if (++c > limit) {
                return c
            }

            val enterFlags = (cell and 0x00F00000L).toInt()
            // A merge cell is marked only when its bits 12-13 equal the current heading.
            if (enterFlags != 0x00300000 || ((cell shr 12) and 3).toInt() == curDir) {
                setCellFlags(v, h, curX, curY)
            }

            if (enterFlags == 0x00800000) {
                return c
            }

            // This reads the outgoing direction from bits 10-11, while walkRoute reads bits 12-13.
            curDir = if (enterFlags == 0x00200000) curDir else ((cell shr 10) and 3).toInt()
        }
    }

    /**
     * v sets or clears bit 33 and h sets or clears bit 32; all other bits are kept.
     */
    private fun setCellFlags(v: Boolean, h: Boolean, x: Int, y: Int) {
        val cell = cells[x][y]
        val withV = if (v) cell or 0x200000000L else cell and 0x200000000L.inv()
        cells[x][y] = if (h) withV or 0x100000000L else withV and 0x100000000L.inv()
    }

    /**
     * Skips straight over crossings, with no bounds checks. If the cell it reaches is occupied and
     * its bits 10-11 face the probe, it returns that cell as a segment; otherwise it returns 0.
     * For example, dirIndex 0 matches a cell holding 2, because oppositeSides[2] is 0.
     */
    fun probeCell(curX: Int, curY: Int, dirIndex: Int): Long {
        var x = curX + rowSteps[dirIndex]
        var y = curY + colSteps[dirIndex]
        var cell = cells[x][y]

        while ((cell and 0x00F00000) == 0x00200000L) {
            x += rowSteps[dirIndex]
            y += colSteps[dirIndex]
            cell = cells[x][y]
        }

        if ((cell and 0x00F00000) != 0L && dirIndex == oppositeSides[((cell shr 10) and 3).toInt()]) {
            // The inverted mask clears bits 0-23, 30-31 and 34-35. It keeps the cardinality,
            // relation flags, highlight and color bits, then sets kind 0x1.
            return (cell and 0xCC0FFFFFFL.inv()) or 0x0000000000100000L
        }
        return 0
    }

    fun getEndCardinality(level: Relationship, right: Boolean): RelationCardinality {
        // right picks the end cell at toX/toY; otherwise the start cell is used. A missing route
        // yields ZeroMore.
        val route = routes[level] ?: return RelationCardinality.ZeroMore

        return if (right)
            decodeEndType(cells[route.toX][route.toY])
        else
            decodeEndType(cells[route.fromX][route.fromY])
    }

    fun decodeEndType(cell: Long): RelationCardinality {
        // Keeps only bits 24-26, still in their shifted position.
        return CardinalityResolver.cardinalityFromFlags((cell and 0x0000000007000000).toInt())
    }

    fun containsRoute(relation: Relationship): Boolean = routes.containsKey(relation)

    fun isTerminal(level: Relationship): Boolean {
        val route = routes[level]
        return route != null && (cells[route.toX][route.toY] and 0x00F00000) == 0x00800000L
    }

    /**
     * Emits the path from the route start by following rowSteps/colSteps for at most 2000 steps.
     * The loop stops early at the stored end cell or at the grid edge.
     */
    fun traceRoute(level: Relationship, sink: CoordinateSink, closeArrow: Boolean) {
        val route = routes[level] ?: return

        var curX = route.fromX
        var curY = route.fromY
        var curDir = route.fromDir
        var prevX = curX
        var prevY = curY

        sink.moveTo((curX * gridUnit), (curY * gridUnit))

        var steps = 2000
        while (steps-- > 0) {
            val n1 = curX + rowSteps[curDir]
            val n2 = curY + colSteps[curDir]

            if (n1 < 0 || n1 >= gridWidth || n2 < 0 || n2 >= gridHeight) break
            curX = n1
            curY = n2

            val cell = cells[curX][curY]

            val nextDir = if ((cell and 0x00F00000) == 0x00200000L) curDir else ((cell shr 10) and 3).toInt()

            if (nextDir != curDir) {
                // Bend point - line to the midpoint before the corner, then through the corner to the midpoint after it
                val mx1 = (prevX + curX) * gridUnit / 2.0
                val my1 = (prevY + curY) * gridUnit / 2.0

                val nx1 = curX + rowSteps[nextDir]
                val ny1 = curY + colSteps[nextDir]
                val mx2 = (nx1 + curX) * gridUnit / 2.0
                val my2 = (ny1 + curY) * gridUnit / 2.0

                sink.lineTo(mx1, my1)
                sink.setRect((curX * gridUnit), (curY * gridUnit), mx2, my2)
            }

            if (curX == route.toX && curY == route.toY) {
                val isSink = (cell and 0x00F00000) == 0x00800000L

                // A 0x8 end finishes on the cell itself; any other end kind finishes one step
                // further in its outgoing direction.
                val endX = if (isSink) curX else (curX + rowSteps[nextDir])
                val endY = if (isSink) curY else (curY + colSteps[nextDir])
                sink.lineTo(endX * gridUnit, endY * gridUnit)
                break
            }

            prevX = curX
            prevY = curY
            curDir = nextDir
        }

        if (closeArrow) {
            // Arrow flag set - draw arrowhead at endpoint
            val eps = arrayOf(
                intArrayOf(-1, 1, 1, 1),
                intArrayOf(-1, -1, -1, 1),
                intArrayOf(-1, -1, 1, -1),
                intArrayOf(1, -1, 1, 1)
            )
            // After the break at the end cell, curDir still holds the heading used to enter it,
            // because the assignment below is skipped. The arrow runs from one side point to the
            // tip and on to the other side point; for curDir 0 the side points are (x-1,y+1) and
            // (x+1,y+1).
            val arrowTip = eps[curDir]
            sink.lineTo((curX + arrowTip[0]) * gridUnit, (curY + arrowTip[1]) * gridUnit)
            sink.lineTo((curX * gridUnit), (curY * gridUnit))
            sink.lineTo((curX + arrowTip[2]) * gridUnit, (curY + arrowTip[3]) * gridUnit)
        }
    }

    /**
     * Lays a route from the given start until it reaches a cell with bit 17. If it leaves bounds
     * first, it returns without recording a position. A start cell that is already a segment
     * becomes a merge; any other start cell is overwritten as a 0x8 end holding fromDir in both
     * direction fields.
     */
    fun markRoute(rel: Relationship, fromX: Int, fromY: Int, fromDir: Int, bounds: Bounds2) {
        var curX = fromX
        var curY = fromY
        var curDir = fromDir

        val modelFlags = encodeFlags(rel)

        val startCell = cells[curX][curY]
        cells[curX][curY] = if ((startCell and 0x00F00000) == 0x00100000L) {
            (startCell and 0xFFF0FFFFFL) or 0x00300000L or modelFlags
        } else {
            0x00800000L or (curDir.toLong() shl 12) or (curDir.toLong() shl 10) or modelFlags
        }

        while (true) {
            val n1 = curX + altRowSteps[curDir]
            val n2 = curY + altColSteps[curDir]
            if (n1 < bounds.x || n1 >= bounds.x + bounds.width || n2 < bounds.y || n2 >= bounds.y + bounds.height) return

            curX = n1
            curY = n2

            val cell = cells[curX][curY]
            // Bits 8-9 hold the direction already stored for this cell; an empty cell turns the
            // route that way.
            val incomingDir = ((cell shr 8) and 3).toInt()

            if ((cell and 0x00020000L) > 0) {
                val textValue = if (rel is RelationLine) {
                    rel.name
                } else {
                    when (drawing.lineTextType) {
                        ReferenceLabel.cascade -> rel.cascadeText
                        ReferenceLabel.fk_name -> rel.getDisplayName(drawing)
                        ReferenceLabel.columns -> rel.columnsName
                        else -> ""
                    }
                }

                // At the stop cell, an existing segment becomes a merge; otherwise the cell
                // becomes a 0x9 end with bits 8-9 as its direction into the cell.
                cells[curX][curY] = if ((cell and 0x00F00000) == 0x00100000L) {
                    (cell and 0xFFF0FFFFFL) or 0x00300000L or modelFlags or (curDir.toLong() shl 10)
                } else {
                    0x00900000L or (incomingDir.toLong() shl 12) or (curDir.toLong() shl 10) or modelFlags
                }

                // The stop cell and current heading become toX/toY/toDir; the start fields come
                // straight from the arguments.
                drawing.routing.routes.put(
                    rel,
                    RelationPosition(curX, curY, curDir, fromX, fromY, fromDir, textValue)
                )

                return
            } else if ((cell and 0x00F00000) == 0L) {
                // The mask clears bits 0-9 and bit 17 before the cell is written as a segment.
                cells[curX][curY] = (cell and 0x203FFL.inv()) or 0x00100000L or (incomingDir.toLong() shl 12) or (curDir.toLong() shl 10) or modelFlags
                curDir = incomingDir
            } else {
                // An occupied cell without the stop bit becomes a crossing. The mask clears the
                // kind and every bit above 35 before this relation's flags are ORed in, and the
                // route keeps its heading.
                cells[curX][curY] = (cell and 0xFFF0FFFFFL) or 0x00200000L or modelFlags
            }
        }
    }

    /**
     * Relation flag 1 maps to bit 28 and flag 2 to bit 29. ManyToMany sets bit 27, virtual sets
     * bit 36, Deduced sets bit 38 and RelationLine sets bit 37. The cardinality code and the owner
     * color (shifted to bit 40) are ORed in unchanged.
     */
    private fun encodeFlags(rel: Relationship): Long {
        var flags = 0x0000000000000000L
        if (rel.hasFlag(1)) {
            flags = flags or 0x0000000010000000L
        }
        if (rel.hasFlag(2)) {
            flags = flags or 0x0000000020000000L
        }
        if (rel.relationType == RelationshipType.ManyToMany) {
            flags = flags or 0x0000000008000000L
        }
        flags = flags or rel.relationCardinality.code.toLong()
        if (rel.isVirtual) {
            flags = flags or 0x0000001000000000L
        }
        when (rel.virtualType) {
            ForeignKeyOrigin.Deduced -> flags = flags or 0x0000004000000000L
            else -> {}
        }
        if (rel is RelationLine) {
            flags = flags or 0x0000002000000000L or (((ColorUtil.toRgb(rel.ownerEntity.color)).toLong() shl 40))
        }
        return flags
    }

    fun getCell(x: Int, y: Int): Long {
        return cells[x][y]
    }

    companion object RouterSettings {
        val settings: RouterSettings get() = this

        /**
         * truncate(19.29) gives 19.0.
         */
        var gridUnit: Double = truncate(19.29)

        /**
         * 19 * 0.4 = 7.6, which truncates to 7.
         */
        var lineSpacing: Double = truncate(gridUnit * 0.4)

        /** How far a sub-column is indented per level. */
        val indentUnit: Double get() = gridUnit / 2

        var minStep: Int = 1
            private set
        var maxChannel: Int = 255
            private set
        var maxAlpha: Int = 255
            private set

        /**
         * Directions 0-3 step by (0,-1), (1,0), (0,1) and (-1,0). Each alt table is the negation
         * of its counterpart.
         */
        val rowSteps = intArrayOf(0, 1, 0, -1)
        val colSteps = intArrayOf(-1, 0, 1, 0)

        val altRowSteps = intArrayOf(0, -1, 0, 1)
        val altColSteps = intArrayOf(1, 0, -1, 0)

        /**
         * Pairs 0 with 2 and 1 with 3.
         */
        val oppositeSides = intArrayOf(2, 3, 0, 1)

        fun updateGridSize(actualSize: Double) {
            // Sizes under 9 count as 9. An actualSize of 12 gives 17.89, truncated to 17, with
            // lineSpacing 6; an actualSize of 5 gives 13.
            gridUnit = truncate(1.4 * max(9.0, actualSize) + 1.09)
            lineSpacing = truncate(gridUnit * 0.4)
        }

        /**
         * Rounds up to a multiple of gridUnit and bumps even multiples to the next odd one. With
         * gridUnit 19, 40 goes to 3 and gives 57, 20 goes to 2, then 3, and gives 57, and 0 gives
         * 19.
         */
        fun snapToGrid(value: Double): Double {
            var ceil = ceil(value / gridUnit)
            if (ceil % 2 == 0.0) ceil += 1.0
            return ceil * gridUnit
        }
    }
}
