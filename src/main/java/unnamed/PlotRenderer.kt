package unnamed

import javafx.scene.canvas.Canvas
import javafx.scene.canvas.GraphicsContext
import javafx.scene.paint.Color
import org.eclipse.jgit.lib.Ref
import org.eclipse.jgit.revplot.AbstractPlotRenderer
import org.eclipse.jgit.revplot.PlotCommit
import org.eclipse.jgit.revplot.PlotLane

/**
 * Paints the commit graph of one history row (lanes, lines and the commit's dot) on a canvas, as
 * JGit lays it out. The message and the author have columns of their own, so no text is drawn.
 */
class PlotRenderer : AbstractPlotRenderer<PlotLane, Color>() {
    private lateinit var gc: GraphicsContext

    fun paint(commit: PlotCommit<*>?, canvas: Canvas) {
        gc = canvas.graphicsContext2D
        gc.clearRect(0.0, 0.0, canvas.width, canvas.height)
        @Suppress("UNCHECKED_CAST")
        if (commit != null) paintCommit(commit as PlotCommit<PlotLane>, canvas.height.toInt())
    }

    override fun laneColor(lane: PlotLane?): Color = COLORS[(lane?.position ?: 0) % COLORS.size]

    override fun drawLine(color: Color, x1: Int, y1: Int, x2: Int, y2: Int, width: Int) {
        gc.stroke = color
        gc.lineWidth = width.toDouble()
        gc.strokeLine(x1.toDouble(), y1.toDouble(), x2.toDouble(), y2.toDouble())
    }

    override fun drawCommitDot(x: Int, y: Int, w: Int, h: Int) {
        gc.fill = Color.web("#3c7fb1")
        gc.fillOval(x.toDouble(), y.toDouble(), w.toDouble(), h.toDouble())
    }

    override fun drawBoundaryDot(x: Int, y: Int, w: Int, h: Int) {
        gc.stroke = Color.GRAY
        gc.lineWidth = 1.0
        gc.strokeOval(x.toDouble(), y.toDouble(), w.toDouble(), h.toDouble())
    }

    // The summary column shows the message.
    override fun drawText(msg: String, x: Int, y: Int) = Unit

    // Branch and tag names take no room in the graph column.
    override fun drawLabel(x: Int, y: Int, ref: Ref): Int = 0

    companion object {
        private val COLORS = listOf(Color.web("#3c7fb1"), Color.web("#d9822b"), Color.web("#3f9b4b"), Color.web("#b53d3d"), Color.web("#8a5cc2"))
    }
}
