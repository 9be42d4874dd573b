package unnamed

import com.alravia.dbschema.diagram.model.Depict
import com.alravia.dbschema.diagram.model.Drawing
import java.util.ArrayDeque
import kotlin.math.ceil
import kotlin.math.floor

/**
 * Fills a drawing's routing grid: for each foreign key between two depicted entities it searches
 * the shortest way around the depicts, from the side of the source that faces the target to a side
 * of the target, and lets [OrthogonalRouter.markRoute] mark it. A line may cross another straight
 * line at right angles but never runs along one.
 */
object DrawingRouter {

    private const val KIND = 0x00F00000L
    private const val SEGMENT = 0x00100000L
    private const val STOP = 0x00020000L

    fun route(drawing: Drawing) {
        val router = drawing.routing
        val unit = OrthogonalRouter.settings.gridUnit
        router.connection = ConnectionState.NotConnected
        router.routes.clear()
        val right = drawing.depicts.maxOfOrNull { it.position.rectX + it.position.rectWidth } ?: 0.0
        val bottom = drawing.depicts.maxOfOrNull { it.position.rectY + it.position.rectHeight } ?: 0.0
        router.gridWidth = ceil(right / unit).toInt() + 8
        router.gridHeight = ceil(bottom / unit).toInt() + 8
        router.cells = Array(router.gridWidth) { LongArray(router.gridHeight) }
        val blocked = Array(router.gridWidth) { BooleanArray(router.gridHeight) }
        for (depict in drawing.depicts) {
            val r = depict.position
            for (x in cellOf(r.rectX, unit)..cellOf(r.rectX + r.rectWidth - 0.01, unit)) {
                for (y in cellOf(r.rectY, unit)..cellOf(r.rectY + r.rectHeight - 0.01, unit)) {
                    if (x in 0 until router.gridWidth && y in 0 until router.gridHeight) blocked[x][y] = true
                }
            }
        }
        val bounds = Bounds2(0, 0, router.gridWidth, router.gridHeight)
        for (source in drawing.depicts) {
            for (fk in source.entity.relations as List<Relationship>) {
                val target = drawing.getDepictFor(fk.targetEntity) ?: continue
                if (target === source) continue
                val toRight = target.position.getCenterX() >= source.position.getCenterX()
                // Where the facing side has no room (the drawing's left edge), the other side is tried.
                routeOne(router, blocked, bounds, fk, source, target, unit, toRight) || routeOne(router, blocked, bounds, fk, source, target, unit, !toRight)
            }
        }
        router.connection = ConnectionState.ConnectedAll
    }

    private fun cellOf(v: Double, unit: Double) = floor(v / unit).toInt()

    /** The grid row of the depict's attribute row [index] (the header when there is none). */
    private fun rowOf(depict: Depict, index: Int, unit: Double): Int {
        val r = depict.position
        val y = if (index < 0) r.rectY + unit else r.rectY + TextMetrics.font.size + (index + 1.75) * unit
        return cellOf(minOf(y, r.rectY + r.rectHeight - 1), unit)
    }

    private fun routeOne(router: OrthogonalRouter, blocked: Array<BooleanArray>, bounds: Bounds2, fk: Relationship, source: Depict, target: Depict, unit: Double, toRight: Boolean): Boolean {
        val cells = router.cells
        for (column in cells) for (y in column.indices) if ((column[y] and KIND) == 0L) column[y] = 0L
        val s = source.position
        val t = target.position
        val fromDir = if (toRight) 3 else 1
        val startX = if (toRight) cellOf(s.rectX + s.rectWidth - 0.01, unit) + 1 else cellOf(s.rectX, unit) - 1
        val sourceRow = source.visibleAttributes.indexOf(fk.sourceAttributes.firstOrNull())
        val startY = rowOf(source, sourceRow, unit)
        val targetRow = rowOf(target, target.visibleAttributes.indexOf(fk.targetAttributes.firstOrNull()), unit)
        val firstX = startX + OrthogonalRouter.altRowSteps[fromDir]
        if (!free(router, blocked, startX, startY) || !free(router, blocked, firstX, startY)) return false

        // Search outward from the target's sides; each reached free cell records in bits 8-9 the
        // direction that leads on towards the target. A crossed line is passed straight.
        val queue = ArrayDeque<IntArray>()
        val seen = Array(router.gridWidth) { BooleanArray(router.gridHeight) }
        // The search may not lead through the source's own start cell: the walk would turn back there.
        seen[startX][startY] = true
        for ((x, inward) in listOf(cellOf(t.rectX, unit) - 1 to 3, cellOf(t.rectX + t.rectWidth - 0.01, unit) + 1 to 1)) {
            if (free(router, blocked, x, targetRow) && (cells[x][targetRow] and KIND) == 0L) {
                cells[x][targetRow] = STOP or (inward.toLong() shl 8)
                seen[x][targetRow] = true
                queue.add(intArrayOf(x, targetRow, OrthogonalRouter.oppositeSides[inward]))
            }
        }
        while (queue.isNotEmpty() && !seen[firstX][startY]) {
            val (x, y, only) = queue.poll()
            for (d in 0 until 4) {
                if (only >= 0 && d != only) continue
                val nx = x + OrthogonalRouter.altRowSteps[d]
                val ny = y + OrthogonalRouter.altColSteps[d]
                if (!free(router, blocked, nx, ny) || seen[nx][ny]) continue
                val cell = cells[nx][ny]
                val back = OrthogonalRouter.oppositeSides[d].toLong()
                if ((cell and KIND) == 0L) {
                    cells[nx][ny] = back shl 8
                    seen[nx][ny] = true
                    queue.add(intArrayOf(nx, ny, -1))
                } else if (crossable(cell, d)) {
                    queue.add(intArrayOf(nx, ny, d))
                }
            }
        }
        if (!seen[firstX][startY] || (cells[firstX][startY] and KIND) != 0L) return false
        router.markRoute(fk, startX, startY, fromDir, bounds)
        return true
    }

    private fun free(router: OrthogonalRouter, blocked: Array<BooleanArray>, x: Int, y: Int) =
        x in 0 until router.gridWidth && y in 0 until router.gridHeight && !blocked[x][y]

    /** A straight segment that runs across the direction [d]. */
    private fun crossable(cell: Long, d: Int): Boolean {
        val arrival = ((cell shr 10) and 3).toInt()
        val next = ((cell shr 12) and 3).toInt()
        return (cell and KIND) == SEGMENT && arrival == next && arrival % 2 != d % 2
    }
}
