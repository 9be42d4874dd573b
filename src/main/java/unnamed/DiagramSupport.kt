package unnamed

import com.alravia.dbschema.diagram.model.Depict
import com.alravia.dbschema.diagram.model.TreeUnit
import javafx.scene.canvas.GraphicsContext
import javafx.scene.paint.Color
import javafx.scene.text.Font
import javafx.scene.text.Text

/** Grid bounds, in cells, that a route may not leave. */
data class Bounds2(val x: Int, val y: Int, val width: Int, val height: Int)

/** How much of the diagram is painted: everything, or boxes only. */
enum class RenderMode { NORMAL, PERSPECTIVE }

/** What a click on the diagram selects. */
enum class SelectionKind { entity, column }

/** How a column's type is written. */
enum class TypeStringMode { documentation }

/** The printed page, in diagram units. */
enum class PageSize(val width: Double, val height: Double) { DEFAULT(595.0, 842.0) }

/** Switch for painting diagnostics. */
object TextUtil {
    @JvmStatic
    fun isEnabled(): Boolean = true
}

/** Measures text in the diagram's base font. */
object TextMetrics {
    @JvmStatic
    var font: Font = Font.getDefault()

    private val text = Text()

    @JvmStatic
    fun widthOf(value: String?): Double {
        text.font = font
        text.text = value ?: ""
        return text.layoutBounds.width
    }

    @JvmStatic
    fun measure(value: String?): Double = widthOf(value)
}

/** The tint of [tint]'s hue over [base]; no tint keeps [base]. */
fun blend(base: Color, tint: Color?): Color = if (tint == null) base else ColorUtil.blend(base, tint)

/** A line that leaves a shape. */
interface ShapeConnector {
    val owner: Shape
}

/** A free figure on a drawing (rectangle, ellipse, rhombus) with text lines and lines to others. */
interface Shape : TreeUnit {
    val color: Color
    val depict: Depict
    val kind: ShapeKind
    val lines: MutableList<RelationLine>
    val names: List<String>
}

/**
 * Paints one routing cell of a relation line, in cell-local coordinates. Sides are 0 top, 1 right,
 * 2 bottom, 3 left of the cell.
 */
interface LineRenderer {
    fun setSpacing(spacing: Float)
    fun isDashed(): Boolean
    fun paintCell(gc: GraphicsContext, out: Int, inSide: Int)
    fun paintCrossing(gc: GraphicsContext)
    fun paintJunction(gc: GraphicsContext)
    fun paintRoute(gc: GraphicsContext, endType: RelationCardinality, aEnd: Boolean, dashed: Boolean, joined: Boolean, inSide: Int)
}

/**
 * Straight strokes from the cell centre towards its neighbours. Directions are the router's:
 * 0 down, 1 left, 2 up, 3 right. The many end of a line gets a crow's foot, the one end a bar.
 */
object DefaultLineStyle : LineRenderer {
    private var unit = OrthogonalRouter.settings.gridUnit

    override fun setSpacing(spacing: Float) {
        unit = spacing.toDouble()
    }

    override fun isDashed(): Boolean = false

    private fun dx(dir: Int) = OrthogonalRouter.altRowSteps[dir].toDouble()

    private fun dy(dir: Int) = OrthogonalRouter.altColSteps[dir].toDouble()

    private fun toward(gc: GraphicsContext, dir: Int) {
        val h = unit / 2
        gc.strokeLine(h, h, h + dx(dir) * h, h + dy(dir) * h)
    }

    override fun paintCell(gc: GraphicsContext, out: Int, inSide: Int) {
        toward(gc, inSide)
        toward(gc, OrthogonalRouter.oppositeSides[out])
    }

    override fun paintCrossing(gc: GraphicsContext) {
        gc.strokeLine(unit / 2, 0.0, unit / 2, unit)
    }

    override fun paintJunction(gc: GraphicsContext) {
        gc.strokeLine(0.0, unit / 2, unit, unit / 2)
    }

    override fun paintRoute(gc: GraphicsContext, endType: RelationCardinality, aEnd: Boolean, dashed: Boolean, joined: Boolean, inSide: Int) {
        val h = unit / 2
        toward(gc, inSide)
        toward(gc, OrthogonalRouter.oppositeSides[inSide])
        // The entity lies beyond the cell: behind the start of a line, ahead of its end.
        val dir = if (aEnd) OrthogonalRouter.oppositeSides[inSide] else inSide
        val tipX = h + dx(dir) * h
        val tipY = h + dy(dir) * h
        val many = aEnd && endType != RelationCardinality.One && endType != RelationCardinality.ZeroOne
        if (many) {
            gc.strokeLine(h, h, tipX + dy(dir) * h * 0.7, tipY + dx(dir) * h * 0.7)
            gc.strokeLine(h, h, tipX - dy(dir) * h * 0.7, tipY - dx(dir) * h * 0.7)
        } else {
            val bx = h + dx(dir) * h * 0.4
            val by = h + dy(dir) * h * 0.4
            gc.strokeLine(bx + dy(dir) * h * 0.6, by + dx(dir) * h * 0.6, bx - dy(dir) * h * 0.6, by - dx(dir) * h * 0.6)
        }
    }
}

/** Whether the rows [y, y + h] meet this rectangle. */
fun DoubleRect.intersectsVertically(y: Double, h: Double): Boolean = contains(y, h)

fun DoubleRect.intersectsBounds(x: Double, y: Double, w: Double, h: Double): Boolean = intersects(x, y, w, h)

/** The text cut to [max] characters, an ellipsis marking what is hidden. */
fun String.truncateTextWithHidden(max: Int): String = if (length <= max) this else take(max - 1) + "\u2026"
