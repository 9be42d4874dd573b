/*
 * Draws a database diagram onto a JavaFX GraphicsContext, reading colors, fonts, selection and
 * hover state from the DiffTreeView it wraps. The public paint method applies the scroll and zoom
 * transform and computes a clip rectangle in diagram units. It then paints layers in a fixed
 * order: group backgrounds, relation labels, depictions, shapes, the routing grid, callouts and
 * finally layout nodes, so later layers cover earlier ones. Each private painter translates to its
 * element's origin and undoes that translation before returning, which keeps the caller's
 * transform balanced. Routing lines are drawn cell by cell from packed Long values, and
 * applyLineStyle turns their flag bits into width, color and dash pattern.
 */
package unnamed

import com.alravia.dbschema.diagram.model.Callout
import com.alravia.dbschema.diagram.model.Depict
import com.alravia.dbschema.diagram.model.Drawing
import com.alravia.dbschema.schema.UserDataType
import javafx.scene.canvas.GraphicsContext
import javafx.scene.paint.Color
import javafx.scene.paint.CycleMethod
import javafx.scene.paint.LinearGradient
import javafx.scene.paint.Stop
import javafx.scene.shape.StrokeLineCap
import javafx.scene.text.Font
import javafx.scene.text.FontSmoothingType
import kotlin.math.ceil
import kotlin.math.max
import kotlin.math.min
import unnamed.ColorUtil.toHsb

/**
 * Paints the diagram (groups, relation lines, depictions, shapes and callouts) onto a canvas.
 */
internal class DiagramPainter(
    private val diff: DiffTreeView,
) {

    /**
     * Read once from diff when the painter is built, so every paint call works on this same
     * Drawing reference.
     */
    private val drawing: Drawing = diff.drawing

    companion object {
        /**
         * Renderer used for route ends whose cell carries the 0x2000000000 bit, in place of the
         * view's active renderer.
         */
        private val defaultLineRenderer = DefaultLineStyle
        /**
         * Three-float scratch array held in the companion object and so shared by every painter;
         * applyLineStyle passes it to toHsb and reads the hue out straight away.
         */
        private val hsbBuffer = FloatArray(3)
    }

    /**
     * Set when the one timed group pass averages over 200 ms per painted group; nothing in this
     * class clears it again.
     */
    private var slowPaintDetected = false
    /**
     * Limits the group timing to the first paint that actually draws at least one group.
     */
    private var timingSampled = false


    /**
     * Render the diagram onto the graphics context.
     *
     * @param gc Graphics context to draw into.
     * @param isPrint Whether the diagram is being rendered for print or export.
     * @param perspectiveMode Perspective mode for perspective rendering.
     * @param zoom Current zoom factor.
     * @param originX Scroll origin x.
     * @param originY Scroll origin y.
     * @param canvasWidth Canvas width used for clipping.
     * @param canvasHeight Canvas height used for clipping.
     */
    fun paint(
        gc: GraphicsContext, isPrint: Boolean, perspectiveMode: RenderMode,
        zoom: Double,
        originX: Double, originY: Double, canvasWidth: Double, canvasHeight: Double,
    ) {
        // Prints the current stack trace to standard error whenever TextUtil reports it is not
        // enabled; painting goes on regardless.
        if (!TextUtil.isEnabled()) Thread.dumpStack()
        // Full table content needs NORMAL mode, and when printing also needs diff.zoomLevel()
        // above 0.25; otherwise depictions fall back to paintPlaceholder boxes.
        val showEntityDetails = perspectiveMode == RenderMode.NORMAL && (!isPrint || diff.zoomLevel() > 0.25)
        // Routing uses a lower 0.1 threshold, so at print zoom levels between 0.1 and 0.25 lines
        // are still drawn while tables are already plain boxes.
        val showLinkDetails = perspectiveMode == RenderMode.NORMAL && (!isPrint || diff.zoomLevel() > 0.1)
        // Group header pills and their text offsets are measured in multiples of this size.
        val baseFontSize = diff.baseFont.value.size
        // --- Prepare rendering context
        gc.font = diff.baseFont.value
        // LCD smoothing applies to all text drawn during this pass.
        gc.fontSmoothingType = FontSmoothingType.LCD

        // --- Clear viewport for printing
        if (isPrint) {
            // Only print rendering clears the canvas here: a drawing background color fills it,
            // otherwise the area is cleared to transparent pixels.
            if (drawing.backgroundColor != null) {
                gc.fill = drawing.backgroundColor
                gc.fillRect(0.0, 0.0, canvasWidth, canvasHeight)
            } else {
                gc.clearRect(0.0, 0.0, canvasWidth, canvasHeight)
            }
        }

        // --- Apply scrolling and zoom transformations
        val invZoom = 1 / zoom
        // Translating before scaling maps a diagram point p to p * zoom - origin, so the origin is
        // in canvas pixels: zoom 2, originX 300 and diagram x 200 land at canvas x 100.
        gc.translate(-originX, -originY)
        // The clip below inverts the same mapping and truncates toward zero: zoom 2, originX 300
        // and canvas width 800 give a clip x of 150 and width 400 in diagram units.
        gc.scale(zoom, zoom)

        // --- Compute the diagram-space clip region.
        val clip = DoubleRect(
            (originX * invZoom).toInt().toDouble(),
            (originY * invZoom).toInt().toDouble(),
            (canvasWidth * invZoom).toInt().toDouble(),
            (canvasHeight * invZoom).toInt().toDouble()
        )
        // --- Time the group painting once; painting is marked as slow when the
        //     average time per painted group exceeds 200 ms.
        val watchdogStart = System.currentTimeMillis()
        // Counts groups painted in the first loop so the timing can be averaged per group; the
        // later depiction loop also increments it, after the sample has been taken.
        var renderedGroupSegments = 0
        // --- Paint group rectangles first (background layer).
        for (group in drawing.groups) {
            // Selection is tested against the group object itself, not its depictions.
            val selected = diff.selectionModel.selected.contains(group)
            val rect = group.position
            if (rect.intersects(clip)) {
                // The group rectangle is clamped to the clip region, extended by one grid unit.
                val x = max(rect.rectX + 1, clip.rectX - OrthogonalRouter.settings.gridUnit)
                val y = max(rect.rectY + 1, clip.rectY - OrthogonalRouter.settings.gridUnit)
                val w = min(rect.rectX + rect.rectWidth, clip.rectX + clip.rectWidth + OrthogonalRouter.settings.gridUnit) - x
                val h = min(rect.rectY + rect.rectHeight, clip.rectY + clip.rectHeight + OrthogonalRouter.settings.gridUnit) - y
                val radius = diff.cornerRadius.value
                // Selection wins; an unselected group uses the hover alpha when printing and the
                // plain group alpha on screen.
                val alpha: Double = if (selected) diff.selectedGroupAlpha.value
                else if (isPrint) diff.hoverGroupAlpha.value
                else diff.groupAlpha.value
                // This alpha covers the border, body and header pill; it is put back to 1.0 before
                // the name so the text is opaque.
                gc.globalAlpha = alpha
                gc.lineWidth = diff.groupLineWidth.value
                // Each group's own color is mixed into the theme stroke via blend; fill, header
                // and text are blended the same way.
                gc.stroke = blend(if (selected) diff.selectedGroupStroke.value else diff.groupStroke.value, group.color)
                gc.strokeRoundRect(x, y, w, h, radius, radius)
                gc.fill = blend(diff.groupFill.value, group.color)
                gc.fillRoundRect(x, y, w, h, radius, radius)
                gc.fill = blend(diff.groupHeaderFill.value, group.color)
                // The header pill uses the unclamped group rectangle, one base font size in from
                // the top-left corner. Example: font 12, nameWidth 60 gives a 108 by 24 pill at (x
                // + 12, y + 12).
                gc.fillRoundRect(rect.rectX + baseFontSize, rect.rectY + baseFontSize, group.nameWidth + 4 * baseFontSize, 2 * baseFontSize, radius, radius)
                gc.globalAlpha = 1.0
                gc.fill = blend(diff.groupTextColor.value, group.color)
                // The name starts three font sizes right of the group edge with its baseline 2.3
                // font sizes down, inside the pill: font 12 puts it at (x + 36, y + 27.6).
                gc.fillText(group.name, rect.rectX + 3 * baseFontSize, rect.rectY + 2.3 * baseFontSize)
                renderedGroupSegments++
            }
        }
        // Measured at most once: after the first paint that draws any group, timingSampled blocks
        // further samples, and an earlier slow detection blocks it too.
        if (!timingSampled && renderedGroupSegments > 0 && !slowPaintDetected) {
            // Long milliseconds divided by the Int count truncate: 450 ms over 2 groups gives 225
            // and marks painting slow, while 399 ms over 2 gives 199 and does not.
            val avgMs = (System.currentTimeMillis() - watchdogStart) / renderedGroupSegments
            if (avgMs > 200) {
                slowPaintDetected = true
            }
            timingSampled = true
        }

        // --- Paint each relation line (routing and labels).
        if (drawing.routing.connection.isConnected && diff.showRouting() && showEntityDetails) {
            // When the drawing shows line text, every routed relationship gets a label; otherwise
            // only what the selection model reports as unselected.
            val labeledLines = when {
                drawing.lineTextType != ReferenceLabel.no_text -> {
                    drawing.routing.routes.keys
                }

                else -> diff.selectionModel.getUnselected()
            }
            // paintLabel skips lines without a route and labels outside the clip, so this set can
            // be larger than what is visible.
            labeledLines.forEach { line -> paintLabel(gc, clip, line) }
        }
        // --- Paint tables, shapes, callouts, and group depictions.
        for (group in drawing.groups) {
            // Depictions inside a group are visited only when the group itself touches the clip,
            // and each is then tested on its own position.
            if (group.position.intersects(clip)) {
                for (depict in group.depicts) {
                    if (clip.intersects(depict.position)) {
                        if (showEntityDetails) {
                            // fromLayout false keeps the header fully opaque and applies the hover
                            // or dim effect to the border.
                            paintDepict(gc, depict, depict.position, clip, isPrint, false)
                        } else {
                            paintPlaceholder(gc, depict.position, perspectiveMode)
                        }
                    }
                }
                renderedGroupSegments++
            }
        }

        for (depict in drawing.depicts) {
            // Only depictions flagged isGroupFree are painted in this loop.
            if (depict.isGroupFree && clip.intersects(depict.position)) {
                if (showEntityDetails) {
                    paintDepict(gc, depict, depict.position, clip, isPrint, false)
                } else {
                    paintPlaceholder(gc, depict.position, perspectiveMode)
                }
            }
        }

        for (shape in drawing.shapes) {
            // The shape body is culled by its depiction position, but its connector labels are
            // always offered to paintLabel, which performs its own clip test.
            if (clip.intersects(shape.depict.position)) {
                paintShape(gc, shape, shape.depict.position, showEntityDetails)
            }
            for (lineAny in shape.lines) {
                // Each element is bound as a RelationLine before being passed to paintLabel.
                val line: RelationLine = lineAny
                paintLabel(gc, clip, line)
            }
        }

        // Routing comes after tables and shapes, so lines are drawn over them; callouts and layout
        // nodes follow and sit on top of the lines.
        paintRouting(showLinkDetails, clip, gc)

        // applyLineStyle leaves whatever dash pattern the last cell needed, so dashes are cleared
        // before callouts are stroked.
        gc.setLineDashes(0.0)

        for (callout in drawing.callouts) {
            if (clip.intersects(callout.position)) {
                paintCallout(gc, callout, callout.position, showEntityDetails)
            }
        }

        // --- Paint the elements of the layout node map at their mapped rectangles.
        for ((node, rect) in diff.layoutNodes) {
            if (clip.intersects(rect)) {
                if (node is Depict) {
                    val entity = node.entity
                    if (entity is Shape) {
                        paintShape(gc, entity, rect, showEntityDetails)
                    } else {
                        if (showEntityDetails) {
                            paintDepict(gc, node, rect, clip, isPrint, true)
                        } else paintPlaceholder(gc, rect, perspectiveMode)
                    }
                } else if (node is Callout) {
                    paintCallout(gc, node, rect, showEntityDetails)
                }
            }
        }


        // --- Print-only extras: selection rubber-band and page-break preview.
        if (isPrint && diff.selectionBounds.rectX != -2.147483648E9
        ) {
            // Reached only when printing and selectionBounds.rectX differs from -2.147483648E9,
            // which is Int.MIN_VALUE as a Double; the red box is drawn in diagram units with a
            // 3-unit dash that is reset afterwards.
            gc.stroke = Color.RED
            gc.lineWidth = 1.0
            gc.setLineDashes(3.0)
            gc.strokeRect(
                diff.selectionBounds.rectX,
                diff.selectionBounds.rectY,
                diff.selectionBounds.rectWidth,
                diff.selectionBounds.rectHeight
            )
            gc.setLineDashes(0.0)
        }

        // --- Restore transformations.
        gc.scale(invZoom, invZoom)
        // Undoes the setup in reverse order, scale by 1/zoom first and translate back second,
        // returning the context to the transform it had on entry up to rounding.
        gc.translate(originX, originY)

        if (isPrint) {
            if (drawing.isShowPageBorders) {
                // Page size is scaled by zoom and divided by 0.6, and the height loses a further
                // 10: a default width of 600 at zoom 1 gives 1000.
                val pageWidth: Double = PageSize.DEFAULT.width * zoom / 0.6
                val pageHeight: Double = PageSize.DEFAULT.height * zoom / 0.6 - 10
                // A zero or negative page size would make the divisions below meaningless, so
                // breaks are drawn only for positive sizes.
                if (pageWidth > 0 && pageHeight > 0) {
                    gc.setStroke(diff.pageBorderColor.value)
                    gc.setLineDashes(1.0, 4.0)
                    // The first break is the one at or right of the clip's left edge via ceil, the
                    // last at or left of its right edge via truncation. Example: pageWidth 1000,
                    // clip x 1500, width 2000 gives columns 2 and 3 at px 499 and 1499.
                    val firstPageVertical = ceil(clip.rectX / pageWidth).toInt()
                    val lastPageVertical = ((clip.rectX + clip.rectWidth) / pageWidth).toInt()
                    val firstPageHorizontal = ceil(clip.rectY / pageHeight).toInt()
                    val lastPageHorizontal = ((clip.rectY + clip.rectHeight) / pageHeight).toInt()
                    var pageCol = firstPageVertical
                    while (pageCol <= lastPageVertical) {
                        val px: Double = pageCol * pageWidth - clip.rectX - 1
                        // Drawn after the transform was restored, so these lines use canvas units,
                        // spanning the clip height multiplied by zoom from the canvas top.
                        gc.strokeLine(px, 0.0, px, clip.rectHeight * zoom)
                        pageCol++
                    }
                    var pageRow = firstPageHorizontal
                    while (pageRow <= lastPageHorizontal) {
                        val py: Double = pageRow * pageHeight - clip.rectY - 1
                        gc.strokeLine(0.0, py, clip.rectWidth * zoom, py)
                        pageRow++
                    }
                    // An empty argument list switches dashes off again.
                    gc.setLineDashes()
                }
            }

            // The status text sits at fixed canvas coordinates, 150 units left of the right edge,
            // and appears only when printing in NORMAL mode while routing is Reconnecting.
            if (perspectiveMode == RenderMode.NORMAL && drawing.routing.connection == ConnectionState.Reconnecting) {
                gc.setFill(diff.attrNormalText.value)
                gc.fillText("Reconnecting lines...", canvasWidth - 150, 20.0)
            }
        }
    }

    private fun paintRouting(
        showLinkDetails: Boolean,
        clip: DoubleRect,
        gc: GraphicsContext
    ) {
        // Saved so that an exception between the translate into a cell and the translate back in
        // paintRoutingCell does not leave that cell offset applied.
        val baseTransform = gc.transform
        // The try wraps the whole if body; any exception restores the transform and prints its
        // stack trace instead of stopping the paint.
        if (drawing.routing.connection.isConnected && showLinkDetails) try {
            // Converts the clip into a grid cell range widened by one cell on each side and
            // clamped to the grid. Example: gridUnit 20, clip x 100, width 400 gives columns 4 up
            // to min(gridWidth, 26).
            val startCol = max(0.0, clip.rectX / OrthogonalRouter.settings.gridUnit - 1)
            val startRow = max(0.0, clip.rectY / OrthogonalRouter.settings.gridUnit - 1)
            val endCol = min(drawing.routing.gridWidth.toDouble(), (clip.rectX + clip.rectWidth) / OrthogonalRouter.settings.gridUnit + 1)
            val endRow = min(drawing.routing.gridHeight.toDouble(), (clip.rectY + clip.rectHeight) / OrthogonalRouter.settings.gridUnit + 1)

            gc.lineWidth = 1.45
            gc.lineCap = StrokeLineCap.ROUND

            // The active renderer gets the grid spacing before any cell is drawn.
            val active = diff.lineRenderer
            active.setSpacing(OrthogonalRouter.settings.gridUnit.toFloat())

            var row = startRow.toInt()
            while (row < endRow) {
                var col = startCol.toInt()
                while (col < endCol) {
                    // Checked per cell, so a disconnect during the loop stops painting at once;
                    // every finished cell has already translated back, leaving the transform
                    // balanced.
                    if (!drawing.routing.connection.isConnected) return
                    val cell = drawing.routing.getCell(col, row)
                    // Only the bits under 0xf00000 select the cell kind; cells with none of them
                    // set are skipped.
                    val flags = cell and 0xf00000L

                    if (flags != 0L) {
                        paintRoutingCell(gc, active, cell, flags, col, row)
                    }
                    col++
                }
                row++
            }
        } catch (ex: Exception) {
            gc.transform = baseTransform
            ex.printStackTrace()
        }
    }

    /**
     * Draws one grid cell in cell-local coordinates: it translates to (col * gridUnit, row *
     * gridUnit), styles the stroke from the cell bits, dispatches on unitKind and translates back.
     */
    private fun paintRoutingCell(
        gc: GraphicsContext,
        active: LineRenderer,
        cell: Long,
        unitKind: Long,
        col: Int,
        row: Int
    ) {
        val startX = col * OrthogonalRouter.settings.gridUnit
        val startY = row * OrthogonalRouter.settings.gridUnit

        gc.translate(startX, startY)
        // Styling happens before the kind switch so every branch starts with this cell's stroke;
        // branches that draw neighbor segments restyle from the neighbor cell first.
        applyLineStyle(gc, cell, active)
        // Two 2-bit side indices, bits 12 and 13 for inSide and bits 10 and 11 for out, each 0 to
        // 3, which is the range oppositeSides is indexed with.
        val inSide = ((cell shr 12) and 3L).toInt()
        val out = ((cell shr 10) and 3L).toInt()

        when (unitKind) {
            // Kind 1048576 (0x100000) draws just this cell's segment between out and inSide.
            1048576L -> {
                active.paintCell(gc, out, inSide)
            }

            // Kind 3145728 (0x300000) draws its own segment, then for each side other than out and
            // the side opposite inSide, a segment styled from the probed neighbor when that
            // neighbor is nonzero. Example: out 1 and an opposite side of 3 leaves probes 0 and 2.
            3145728L -> {
                active.paintCell(gc, out, inSide)

                for (probe in 0 until 4) {
                    if (probe != out && probe != OrthogonalRouter.settings.oppositeSides[inSide]) {
                        val below = drawing.routing.probeCell(col, row, probe)

                        if (below != 0L) {
                            applyLineStyle(gc, below, active)
                            active.paintCell(
                                gc,
                                probe,
                                OrthogonalRouter.settings.oppositeSides[out]
                            )
                        }
                    }
                }
            }

            // Kind 2097152 (0x200000) draws the crossing in the style of the neighbor on side 0,
            // falling back to side 2, and the junction in the style of side 1 or else side 3; a
            // zero neighbor reaches applyLineStyle's last, default-color branch.
            2097152L -> {
                var firstNeighbor = drawing.routing.probeCell(col, row, 0)
                if (firstNeighbor == 0L) {
                    firstNeighbor = drawing.routing.probeCell(
                        col,
                        row, 2
                    )
                }

                applyLineStyle(gc, firstNeighbor, active)
                active.paintCrossing(gc)

                var secondNeighbor = drawing.routing.probeCell(col, row, 1)
                if (secondNeighbor == 0L) {
                    secondNeighbor = drawing.routing.probeCell(col, row, 3)
                }
                applyLineStyle(gc, secondNeighbor, active)
                active.paintJunction(gc)
            }

            else -> {
                // Every other kind draws a route end; cells with the 0x2000000000 bit use the
                // companion default renderer instead of the active one.
                val renderer =
                    if ((cell and 0x2000000000L) > 0) defaultLineRenderer else active

                val endType = drawing.routing.decodeEndType(cell)
                // aEnd is true only for kind 8388608 (0x800000).
                val aEnd = unitKind == 8388608L

                // Dashing and joining for the route end come straight from this cell's 0x8000000
                // and 0x10000000 bits.
                val dashed = (cell and 0x8000000L) > 0
                val joined = (cell and 0x10000000L) > 0

                renderer.paintRoute(gc, endType, aEnd, dashed, joined, inSide)
            }
        }

        // Must mirror the translate at the top, because paintRouting draws the next cell relative
        // to the same outer transform.
        gc.translate(-startX, -startY)
    }

    /**
     * Maps a cell's flag bits onto line cap, width, dash pattern, stroke and fill. Branches are
     * checked in order and the first set flag wins: the hue bit, then 0x200000000, 0x100000000,
     * 0x4000000000, 0x8000000000, 0x1000000000, and otherwise the default.
     */
    private fun applyLineStyle(gc: GraphicsContext, cell: Long, active: LineRenderer) {
        // Dashed when the active renderer is dashed and neither 0x800000 nor 0x10000000 is set, or
        // when 0x4000000000 or 0x8000000000 is set; the hue branch ignores it and always draws
        // solid.
        val dashed =
            (active
                .isDashed() && (cell and 0x800000L) == 0L && (cell and 0x10000000L) == 0L) || (cell and 0x4000000000L) > 0 || (cell and 0x8000000000L) > 0
        val hasHue = (cell and 0x2000000000L) > 0
        val hasColorA = (cell and 0x200000000L) != 0L
        val hasColorF = (cell and 0x100000000L) != 0L
        gc.lineCap = StrokeLineCap.ROUND
        val stroke: Color
        if (hasHue) {
            stroke = when {
                // Within the hue branch the 0x100000000 flag is tested first and gives colorA,
                // then 0x200000000 gives colorB; only with neither set is a hue computed.
                hasColorF -> diff.colorA.value
                hasColorA -> diff.colorB.value
                else -> {
                    // Clears the low 40 bits and shifts them away, passing the remaining high bits
                    // to toHsb; only the hue is kept, scaled to degrees, with saturation and
                    // brightness from shapeFill, so a hue of 0.5 becomes 180.
                    val huePart = ((cell and 0xffffffffffL.inv()) shr 40).toInt()
                    val hue = (toHsb(huePart, hsbBuffer)[0] * 360).toDouble()
                    Color.hsb(hue, diff.shapeFill.value.saturation, diff.shapeFill.value.brightness)
                }
            }

            // Hue-flagged lines use the configured colored width and no dashes.
            gc.lineWidth = diff.coloredLineWidth.value
            gc.setLineDashes(0.0)
        } else if (hasColorA) {
            // The flagged branches below pass 1.0 to setLineDashes when not dashed, whereas the
            // final default branch passes 0.0.
            gc.lineWidth = 2.7
            stroke = diff.colorB.value
            if (dashed) gc.setLineDashes(4.0, 5.0, 5.0, 5.0)
            else gc.setLineDashes(1.0)
        } else if (hasColorF) {
            gc.lineWidth = 2.5
            stroke = diff.colorA.value
            if (dashed) gc.setLineDashes(4.0, 5.0, 5.0, 5.0)
            else gc.setLineDashes(1.0)
        } else if ((cell and 0x4000000000L) > 0) {
            gc.lineWidth = 2.0
            stroke = diff.colorC.value
            if (dashed) gc.setLineDashes(2.0, 4.0, 2.0, 4.0, 3.0, 4.0)
            else gc.setLineDashes(1.0)
        } else if ((cell and 0x8000000000L) > 0) {
            gc.lineWidth = diff.lineWidth.value
            stroke = diff.colorD.value
            if (dashed) gc.setLineDashes(2.0, 4.0, 2.0, 4.0, 3.0, 4.0)
            else gc.setLineDashes(1.0)
        } else if ((cell and 0x1000000000L) > 0) {
            gc.lineWidth = diff.lineWidth.value
            stroke = diff.colorE.value
            if (dashed) gc.setLineDashes(2.0, 4.0, 2.0, 4.0, 3.0, 4.0)
            else gc.setLineDashes(1.0)
        } else {
            gc.lineWidth = diff.lineWidth.value
            stroke = diff.colorF.value
            if (dashed) gc.setLineDashes(4.0, 5.0, 5.0, 5.0)
            else gc.setLineDashes(0.0)
        }
        // Fill and stroke get the same color, so anything the renderer fills matches the line.
        gc.fill = stroke
        gc.stroke = stroke
    }

    /**
     * Paint a table depiction.
     *
     * @param gc Graphics context to draw into.
     * @param depict Depiction to render.
     * @param isPrint Whether the diagram is being rendered for print or export.
     */
    private fun paintDepict(gc: GraphicsContext, depict: Depict, rawRect: DoubleRect, clip: DoubleRect, isPrint: Boolean, fromLayout: Boolean) {
        // ------------------------------------
        // 1. Font sizes
        // ------------------------------------
        val fontSize = diff.baseFont.value.size
        // ------------------------------------
        // 2. Grid metrics
        // ------------------------------------
        val half = OrthogonalRouter.settings.gridUnit / 2.0
        // Fractions of the grid unit serve as icon and text offsets; with gridUnit 21, third is 7
        // and seventh is 3.
        val third = OrthogonalRouter.settings.gridUnit / 3.0
        val fourth = OrthogonalRouter.settings.gridUnit / 4.0
        val fifth = OrthogonalRouter.settings.gridUnit / 5.0
        val seventh = OrthogonalRouter.settings.gridUnit / 7.0
        val gridUnit2 = 2 * OrthogonalRouter.settings.gridUnit / 3.0
        val gridUnit3 = 3 * OrthogonalRouter.settings.gridUnit / 4.0
        // ------------------------------------
        // 3. Layout dimensions
        // ------------------------------------
        val headerHeight = OrthogonalRouter.settings.gridUnit * 1.55
        // Used as an x offset: attribute names begin 1.35 grid units from the left edge, while the
        // header band is 1.55 grid units tall.
        val nameTop = 1.35 * OrthogonalRouter.settings.gridUnit
        // ------------------------------------
        // 4. Depict state
        // ------------------------------------
        val isHovered = diff.hoverModel.hovered.contains(depict.entity)
        // Hover and selection are checked on the entity, so every depiction of the same entity
        // highlights together.
        val isSelected = diff.selectionModel.selected.contains(depict.entity)
        val isActive = diff.isActive
        // ------------------------------------
        // 5. Name alignment
        // ------------------------------------
        val nameWidth = depict.getNameWidth(diff.drawing.isShowSchemaName)
        // Centers the title: width 200 and name width 120 give 40; a name wider than the box
        // yields a negative offset.
        val nameLeftOnPage = (rawRect.rectWidth - nameWidth) / 2
        // ------------------------------------
        // 6. Radius and vertical clip offsets
        // ------------------------------------
        val radius: Double = diff.depictCornerRadius.value
        // Border and body span only the visible part plus one radius. Example: clip y 500, height
        // 400, depiction y 450, height 300, radius 6 gives top 44 when topInset is below it,
        // bottom min(300, 456) = 300, height 256; clippedBorderLeft and clippedTopMargin hold the
        // same value.
        val clippedBorderTop = clip.rectY - rawRect.rectY - radius
        val clippedBorderBottom = clip.rectY + clip.rectHeight - rawRect.rectY + radius
        val clippedBorderLeft = max(Drawing.topInset(), clippedBorderTop)
        val maxBorderBottom = min(rawRect.rectHeight, clippedBorderBottom)
        val clippedTopMargin = max(Drawing.topInset(), clippedBorderTop)
        val clippedHeight = maxBorderBottom - clippedTopMargin

        // Everything up to the attribute section is drawn in depiction-local coordinates; the
        // translation is undone before the rows are drawn.
        gc.translate(rawRect.rectX, rawRect.rectY)
        // ------------------------------------
        // 7. Container border
        // ------------------------------------
        val strokeColor =
            blend(
                diff.outlineColor.value,
                depict.color
            )
        gc.stroke = strokeColor
        gc.lineWidth = diff.outlineWidth.value
        // Layout copies skip the effect; otherwise hovered or selected depictions get the focus
        // effect and others the dim effect, cleared right after the border so fills are
        // unaffected.
        if (!fromLayout) gc.setEffect(if (isHovered || isSelected) diff.focusEffect.value else diff.dimEffect.value)
        gc.strokeRoundRect(0.0, clippedBorderLeft, rawRect.rectWidth, clippedHeight, radius, radius)
        gc.setEffect(null)
        gc.lineWidth = 1.0
        // ------------------------------------
        // 8. Decoration visibility
        // ------------------------------------
        val isHeaderVisible = clip.intersectsVertically(rawRect.rectY + Drawing.topInset(), headerHeight)
        val headerPaint = diff.headerColor.value
        // ------------------------------------
        // 9. Header background
        // ------------------------------------
        if (fromLayout) gc.globalAlpha = 0.6
        var renderStyle = diff.entityStyle.value.toInt()

        val entity = depict.entity
        // User data types always use the gradient style
        if (entity is UserDataType) renderStyle = 1
        // Title baseline sits one font size plus half a grid unit down; style 2 moves it to two
        // thirds of a grid unit: font 12 and grid 18 give 21 or 24.
        var textBaseline = fontSize + half

        if (renderStyle == 2) {
            gc.fill = headerPaint
            gc.fillRoundRect(0.0, clippedBorderLeft, rawRect.rectWidth, clippedHeight, radius, radius)

            if (isSelected) gc.fill = blend(diff.selectedHeaderColor.value, depict.color)
            else gc.fill = LinearGradient(
                0.0, 1.0, 1.0, 0.0, true, CycleMethod.NO_CYCLE,
                Stop(0.0, blend(diff.gradientStartA.value, depict.color)),
                Stop(1.0, blend(diff.gradientEndA.value, depict.color))
            )

            // The rounded top layer is followed by a square rectangle starting radius/2 lower, so
            // the header meets the body with square bottom corners.
            gc.fillRoundRect(0.0, Drawing.topInset(), rawRect.rectWidth, headerHeight - radius / 2, radius, radius)

            when {
                isSelected -> gc.fill = blend(diff.selectedHeaderColor.value, depict.color)
                isHovered -> gc.fill = diff.attrHoverFill.value
                else -> gc.fill = LinearGradient(
                    0.0, 1.0, 1.0, 0.0, true, CycleMethod.NO_CYCLE,
                    Stop(0.0, blend(diff.gradientStartB.value, depict.color)),
                    Stop(1.0, blend(diff.gradientEndB.value, depict.color))
                )
            }

            gc.fillRect(0.0, Drawing.topInset() + radius / 2, rawRect.rectWidth, headerHeight - radius / 2)
            gc.fill = null

            gc.stroke = strokeColor
            val separatorWidth = diff.separatorWidth.value
            // A separator between header and body is drawn only for a positive width.
            if (separatorWidth > 0) {
                gc.lineWidth = separatorWidth
                gc.strokeLine(0.0, Drawing.topInset() + headerHeight, rawRect.rectWidth, Drawing.topInset() + headerHeight)
            }
            textBaseline = fontSize + gridUnit2
        } else {
            // Style 1 fills the body with a horizontal repeating gradient; other styles use the
            // flat header color.
            if (renderStyle == 1) {
                gc.fill = LinearGradient(
                    0.0, 0.0, 1.0, 0.0, true, CycleMethod.REPEAT,
                    Stop(0.0, blend(diff.gradientStartB.value, depict.color)),
                    Stop(1.0, blend(diff.gradientEndB.value, depict.color))
                )
            } else gc.fill = headerPaint

            gc.fillRoundRect(0.0, clippedBorderLeft, rawRect.rectWidth, clippedHeight, radius, radius)

            if (isSelected) gc.fill = blend(diff.selectedHeaderColor.value, depict.color)
            else gc.fill = LinearGradient(
                0.0, 1.0, 1.0, 0.0, true, CycleMethod.REPEAT,
                Stop(0.0, blend(diff.gradientStartA.value, depict.color)),
                Stop(1.0, blend(diff.gradientEndA.value, depict.color))
            )

            // The square rectangle plus the rounded one give a header with rounded top and square
            // bottom; style 1 skips the band so its body gradient shows through.
            if (isHeaderVisible && renderStyle != 1) {
                gc.fillRect(0.0, Drawing.topInset() + radius, rawRect.rectWidth, headerHeight - radius)
                gc.fillRoundRect(0.0, Drawing.topInset(), rawRect.rectWidth, headerHeight, radius, radius)
                gc.fill = null
            }
        }

        gc.globalAlpha = 1.0

        // Selected titles use the selected text color; otherwise bold titles blend the accent with
        // the depiction color and plain ones use the accent as is.
        val titleTextPaint = if (isSelected) diff.selectedTextFill.value
        else if (diff.boldTitles.value) blend(diff.titleAccent.value, depict.color)
        else diff.titleAccent.value
        // ------------------------------------
        // 10. Header decoration icon
        // ------------------------------------
        val iconColor = blend(diff.iconBase.value, depict.color)

        if (isHeaderVisible) {
            if (!isSelected && isHovered) gc.setEffect(diff.shadowEffect.value)

            // Views get the view icon first, then JSON drawings choose between the virtual and
            // plain JSON icons, then virtual entities; a space means no icon.
            val decoration =
                if (depict.entity.isView) AppContext.viewIcon().glyph()
                else if (drawing.isJson) {
                    if (depict.entity.isVirtual) AppContext.virtualJsonIcon().glyph()
                    else AppContext.jsonIcon().glyph()
                } else if (depict.entity.isVirtual) AppContext.virtualIcon().glyph()
                else ' '

            if (decoration != ' ') {
                gc.fill = iconColor
                gc.font = FontCache.getFont(FontFamily.MATERIAL_SYMBOL, 13.5)
                // The icon is right-aligned at width minus two thirds and one seventh of a grid
                // unit.
                gc.fillText(decoration.toString(), rawRect.rectWidth - gridUnit2 - seventh, textBaseline)
            }

            val drawName = if (diff.drawing.isShowSchemaName) depict.entity.nameWithSchemaName else entity.getDisplayName(drawing)
            gc.fill = titleTextPaint
            gc.font = diff.titleFont.value

            gc.fillText(drawName, nameLeftOnPage, textBaseline)
        }

        // ------------------------------------
        // 11. Attributes
        // ------------------------------------
        gc.font = diff.baseFont.value
        // Leaves depiction-local space; each visible row translates to its own origin and back.
        gc.translate(-rawRect.rectX, -rawRect.rectY)
        gc.setEffect(null)
        // Advances one grid unit per attribute whether painted or not, so off-screen rows keep
        // their space. Example: font 12, grid 20 puts row 0 at y + 32 and row 1 at y + 52.
        var targetAttributeY = fontSize
        // Stays -1 unless the attribute under edit is met; the dashed box after the loop is drawn
        // only when it was set.
        var lastAttributeRegionTop = -1.0
        // Remembers the previous row's selectability so a separator can mark where selectable rows
        // end.
        var previousAttributeSelectable = true
        gc.setFill(diff.attrNormalText.value)
        for (attr in depict.visibleAttributes) {
            // A row counts as visible when its one-grid-unit band overlaps the clip vertically.
            val attrAndThis = clip.intersectsVertically(rawRect.rectY + targetAttributeY + OrthogonalRouter.settings.gridUnit, OrthogonalRouter.settings.gridUnit)
            if (attrAndThis) {
                // The row origin's y offset is truncated to whole units; the translate back uses
                // the same truncated value.
                gc.translate(rawRect.rectX, rawRect.rectY + (targetAttributeY + OrthogonalRouter.settings.gridUnit).toInt())
                val rowIsSelected = diff.selectionModel.selected.contains(attr)
                // Row hover highlighting only applies when isPrint is true.
                val rowIsHovered = isPrint && diff.hoverModel.hovered.contains(attr)

                if (rowIsSelected || rowIsHovered) {
                    val highlightColor =
                        blend(
                            if (rowIsSelected) diff.attrSelectedFill.value else diff.attrHoverFill.value,
                            depict.color
                        )

                    gc.fill = highlightColor
                    // The highlight band starts a quarter grid unit below the row origin and is
                    // one grid unit tall.
                    gc.fillRect(0.0, fourth, rawRect.rectWidth, OrthogonalRouter.settings.gridUnit)
                }

                gc.fill = diff.headerColor.value

                // Selected and hovered colors win, then marker 1, then marker 32, then
                // non-virtual, non-functional columns; the rest use the virtual text color.
                val attributeTextPaint = when {
                    rowIsSelected -> diff.attrSelectedText.value
                    rowIsHovered -> diff.attrHoverText.value
                    attr.hasMarker(1) -> diff.attrKeyText.value
                    attr.hasMarker(32) -> diff.attrIndexText.value
                    !attr.isVirtual && attr.spec != ColumnSpec.functional -> diff.attrNormalText.value
                    else -> diff.attrVirtualText.value
                }

                val secondaryTextPaint = if (rowIsSelected) diff.attrSelectedText.value else diff.attrIndexText.value

                if (diff.isSelectedAttributeEdit() && diff.editingAttribute == attr) {
                    // Absolute y of the edited row's top plus a quarter grid unit minus one, used
                    // for the print-only dashed box.
                    lastAttributeRegionTop = rawRect.rectY + targetAttributeY + OrthogonalRouter.settings.gridUnit + fourth - 1
                }

                var iconChar = ' '

                // Nested attributes are indented by indentUnit times their depth; the name, toggle
                // and trailing icons all shift by this amount.
                val childRowLeft = OrthogonalRouter.settings.indentUnit * Attribute.depthOf(attr)

                // Collapsible rows show the expanded or collapsed glyph two thirds of a grid unit
                // after the indent.
                if (attr.isCollapsable) {
                    gc.fill = if (rowIsSelected) diff.attrSelectedText.value else diff.attrRowFill.value

                    gc.font = FontCache.getFont(FontFamily.MATERIAL_SYMBOL, 16.0)
                    gc.fillText(
                        (if (depict.isExpanded(attr)) AppContext.expandedIcon().glyph()
                        else AppContext.collapsedIcon().glyph()).toString(),
                        childRowLeft + gridUnit2, OrthogonalRouter.settings.gridUnit
                    )
                }

                // When the view is active, rows show tick boxes instead of marker icons; while
                // printing, a light gray line marks the switch from selectable to non-selectable
                // rows.
                if (isActive) {
                    if (isPrint && previousAttributeSelectable && !attr.isSelectable) {
                        gc.stroke = Color.LIGHTGRAY
                        gc.strokeLine(0.0, fourth, rawRect.rectWidth, fourth)
                    }

                    previousAttributeSelectable = attr.isSelectable
                    if (attr.isSelectable) {
                        gc.fill = secondaryTextPaint
                        gc.font = FontCache.getFont(FontFamily.MATERIAL_SYMBOL, 16.0)
                        gc.fillText(
                            (if (attr.isTicked) AppContext.tickedIcon().glyph() else AppContext.untickedIcon().glyph()).toString(),
                            seventh, OrthogonalRouter.settings.gridUnit
                        )
                    }
                } else {
                    // A small mandatory glyph goes at the top-left, then the first marker matched
                    // in the listed order picks the key or type icon.
                    if (attr.isMandatory) {
                        gc.font = FontCache.getFont(FontFamily.MATERIAL_SYMBOL, 6.0)
                        gc.fill = diff.mandatoryFill.value
                        gc.fillText(AppContext.mandatoryIcon().glyph().toString(), 0.0, half)
                    }
                    gc.fill = iconColor
                    // The icon font is 16 for marker-16 rows and 14 otherwise.
                    val symbolScale = if (attr.hasMarker(16)) 16.0 else 14.0
                    gc.font = FontCache.getFont(FontFamily.MATERIAL_SYMBOL, symbolScale)
                    if (attr.hasMarker(1)) {
                        gc.fill = diff.attrRowFill.value
                        iconChar = AppContext.primaryKeyIcon().glyph()
                    } else if (attr.hasMarker(8)) {
                        iconChar = AppContext.autoIncrementIcon().glyph()
                    } else if (attr.hasMarker(2097152)) {
                        iconChar = AppContext.nullIcon().glyph()
                    } else if (attr.hasMarker(4194304)) {
                        iconChar = AppContext.notNullIcon().glyph()
                    } else if (attr.hasMarker(4)) {
                        iconChar = AppContext.indexIcon().glyph()
                    } else if (attr.hasMarker(131072)) {
                        iconChar = AppContext.foreignKeyIcon().glyph()
                    } else if (attr.hasMarker(262144)) {
                        iconChar = AppContext.jsonbIcon().glyph()
                    } else if (attr.hasMarker(524288)) {
                        iconChar = AppContext.uuidIcon().glyph()
                    }

                    if (iconChar != ' ') {
                        if (rowIsHovered) gc.setEffect(diff.shadowEffect.value)
                        // The left icon sits one seventh of a grid unit in, baseline one fifth
                        // below the row line; the hover shadow set here is cleared before the name
                        // is drawn.
                        gc.fillText(iconChar.toString(), seventh, OrthogonalRouter.settings.gridUnit + fifth)
                    }
                }
                gc.fill = if (rowIsSelected) diff.selectedTextFill.value else iconColor

                if (rowIsHovered) {
                    gc.setEffect(diff.shadowEffect.value)
                }

                gc.fill = if (diff.drawing.hasMarker(attr, 4)) diff.mandatoryFill.value else diff.plainFill.value

                gc.lineWidth = 0.2

                gc.font = FontCache.getFont(FontFamily.MATERIAL_SYMBOL, 16.0)
                // Four fixed markers are checked first for the right-hand icon; otherwise, only
                // when data types are hidden, the first entry of the map whose marker the
                // attribute has wins, in the insertion order mapOf keeps.
                if (attr.hasMarker(32)) {
                    gc.fillText(AppContext.identicalIcon().text(), rawRect.rectWidth - gridUnit3, OrthogonalRouter.settings.gridUnit + fifth)
                } else if (attr.hasMarker(64)) {
                    gc.fill = diff.attrRowFill.value
                    gc.fillText(AppContext.noSynchIcon().text(), rawRect.rectWidth - gridUnit3, OrthogonalRouter.settings.gridUnit + fifth)
                } else if (attr.hasMarker(32768)) {
                    gc.fillText(AppContext.checksumIcon().text(), rawRect.rectWidth - gridUnit3, OrthogonalRouter.settings.gridUnit + fifth)
                } else if (attr.hasMarker(65536)) {
                    gc.fillText(AppContext.keyRandomIcon().text(), rawRect.rectWidth - gridUnit3, OrthogonalRouter.settings.gridUnit + fifth)
                } else if (!diff.drawing.isShowDataType) {
                    gc.fill = iconColor
                    val markerIcons = mapOf(
                        128 to AppContext.secretIcon(),
                        2048 to AppContext.emailIcon(),
                        4096 to AppContext.fileIcon(),
                        512 to AppContext.measureIcon(),

                        32768 to AppContext.checksumIcon(),
                        65536 to AppContext.keyRandomIcon(),

                        16384 to AppContext.enumIcon(),
                        1024 to AppContext.datetimeIcon(),
                        256 to AppContext.labelIcon(),
                        8192 to AppContext.htmlIcon()
                    )

                    val icon = markerIcons.entries.firstOrNull { attr.hasMarker(it.key) }?.value
                    if (icon != null) {
                        gc.fillText(icon.text(), rawRect.rectWidth - gridUnit3, OrthogonalRouter.settings.gridUnit + fifth)
                    }
                }

                // Marker-1 rows use the key font; non-virtual, non-functional columns the base
                // font; others the fallback font.
                gc.font =
                    if (attr.hasMarker(1)) diff.keyFont.value
                    else if (!attr.isVirtual && attr.spec != ColumnSpec.functional) diff.baseFont.value
                    else diff.fallbackFont.value

                gc.setEffect(null)
                // The name width from TextMetrics is scaled by 1.05 for marker-1 rows and
                // positions every icon drawn after the name.
                val unitRatio = if (attr.hasMarker(1)) 1.05 else 1.0

                val attrTextWidth = TextMetrics.widthOf(attr.name) * unitRatio
                gc.fill = attributeTextPaint
                gc.stroke = attributeTextPaint

                gc.setEffect(if (rowIsHovered && diff.selectionKind() == SelectionKind.column) {
                    diff.shadowEffect.value
                } else null)

                gc.fillText(attr.getDisplayName(drawing), nameTop + childRowLeft, OrthogonalRouter.settings.gridUnit)
                gc.setEffect(null)

                var offsetNext = false
                if (attr.contentType != ContentType2.UNKNOWN) {
                    gc.fill = if (rowIsSelected) diff.selectedTextFill.value else iconColor
                    gc.font = FontCache.getFont(FontFamily.MATERIAL_SYMBOL, 13.5)
                    gc.fillText(AppContext.keyRandomIcon().text(), nameTop + childRowLeft + attrTextWidth + fifth, OrthogonalRouter.settings.gridUnit + seventh)
                    offsetNext = true
                }

                var hasComment = false
                if (attr.comment != null) {
                    gc.fill = if (rowIsSelected) diff.selectedTextFill.value else iconColor
                    gc.font = FontCache.getFont(FontFamily.MATERIAL_SYMBOL, 12.0)
                    gc.fillText(AppContext.commentIcon().glyph().toString(), nameTop + childRowLeft + attrTextWidth + fifth, OrthogonalRouter.settings.gridUnit - fifth)
                    hasComment = true
                }

                if (attr.toDo != HighlightColor.Unset) {
                    gc.font = FontCache.getFont(FontFamily.MATERIAL_SYMBOL, 12.0)
                    when (attr.toDo) {
                        HighlightColor.Red -> gc.fill = diff.todoRed.value
                        HighlightColor.Green -> gc.fill = diff.todoGreen.value
                        HighlightColor.Blue -> gc.fill = diff.todoBlue.value
                        HighlightColor.Unset -> {}// it is marked as not a TODO
                    }
                    gc.fillText(
                        AppContext.todoIcon().glyph().toString(),
                        nameTop + childRowLeft + attrTextWidth + fifth + (if (hasComment) half else 0.0) + (if (offsetNext) half else 0.0),
                        OrthogonalRouter.settings.gridUnit - seventh
                    )
                }

                if (diff.drawing.isShowDataType) {
                    gc.fill = if (rowIsSelected) diff.selectedTextFill.value else iconColor
                    gc.font = diff.dataTypeFont.value
                    // The documentation-mode type string is passed with 24 to
                    // truncateTextWithHidden and right-aligned at width minus its measured width
                    // minus one font size and a seventh grid unit.
                    val attrTypeString = TypeStringMode.documentation.let { mode ->
                        attr.getTypeString(mode)
                            .truncateTextWithHidden(24)
                    }
                    gc.fillText(
                        attrTypeString, rawRect.rectWidth - TextMetrics.measure(attrTypeString) - fontSize - seventh,
                        OrthogonalRouter.settings.gridUnit
                    )
                    gc.font = diff.baseFont.value
                }

                // Reverses the row translation with the same truncated offset so the transform
                // returns exactly.
                gc.translate(-rawRect.rectX, -rawRect.rectY - (targetAttributeY + OrthogonalRouter.settings.gridUnit).toInt())
            }
            targetAttributeY += OrthogonalRouter.settings.gridUnit
        }
        gc.setEffect(null)
        // When printing, the edited row gets a dashed box one grid unit and a quarter tall and one
        // unit narrower than the depiction.
        if (isPrint) {
            if (lastAttributeRegionTop > -1) {
                gc.setLineDashes(2.0, 2.0)
                gc.fill = diff.iconBase.value
                gc.strokeRect(
                    rawRect.rectX, lastAttributeRegionTop, rawRect.rectWidth - 1,
                    OrthogonalRouter.settings.gridUnit + fourth
                )
                gc.setLineDashes(0.0)
            }
        }
        // Re-enters local space so the "-View All-" hint is placed topInset above the bottom edge
        // whenever attributes are hidden.
        gc.translate(rawRect.rectX, rawRect.rectY)

        if (!depict.hiddenAttributes.isEmpty()) {
            gc.fill = diff.iconBase.value
            gc.fillText("-View All-", nameTop, rawRect.rectHeight - Drawing.topInset())
        }

        gc.translate(-rawRect.rectX, -rawRect.rectY)
        gc.globalAlpha = 1.0
    }

    /**
     * Paint a relation label region.
     *
     * @param gc Graphics context used for drawing.
     * @param clip Clip rectangle in diagram coordinates.
     * @param line Relation line to paint.
     */
    private fun paintLabel(gc: GraphicsContext, clip: DoubleRect, line: Relationship) {
        // Relationships with no entry in the route map have no label position and are skipped.
        val label = diff.drawing.routing.routes[line] ?: return
        // Culled on the anchor and label size before any transform is applied.
        if (clip.intersectsBounds(label.getAnchorX(), label.getAnchorY(), label.getLabelWidth(), label.getLabelHeight())) {
            gc.translate(label.getAnchorX(), label.getAnchorY())
            // Rotating about the anchor makes the text follow the line; rotation and translation
            // are reversed in opposite order at the end.
            gc.rotate(label.getAngle().toDouble())
            val isHighlighted = diff.isHighlighted(line)
            val isSelected = diff.selectionModel.selected.contains(line)
            val showFrame = diff.showLabelFrames()
            // The frame is sized from the TextMetrics font: size 12 gives a box from y -12 to 3
            // around the baseline at 0, starting 10 units left of the text.
            val textSize = TextMetrics.font.size
            if (showFrame) {
                gc.stroke = diff.calloutBorder.value
                gc.strokeRoundRect(2 - textSize, -textSize, label.getLabelWidth() + textSize, textSize + 3, 2.0, 2.0)
                gc.setEffect(null)
                gc.fill = if (isHighlighted) diff.calloutHoverFill.value else diff.calloutFill.value
                gc.fillRoundRect(2 - textSize, -textSize, label.getLabelWidth() + textSize, textSize + 3, 2.0, 2.0)
                gc.fill = if (isHighlighted) diff.selectedTextFill.value else diff.attrNormalText.value
                // Two short strokes form a small V left of the text, in the callout border color.
                gc.strokeLine(-7.0, -textSize + 6, -5.0, -textSize + 8)
                gc.strokeLine(-5.0, -textSize + 8, -3.0, -textSize + 6)
            }
            // A frame forces the callout text color; otherwise selected, then highlighted, then
            // shape connectors blended with their owner's color, then plain label text.
            gc.fill = if (showFrame) diff.calloutTextFill.value
            else if (isSelected) diff.colorB.value
            else if (isHighlighted) diff.colorA.value
            else if (line is ShapeConnector) {
                blend(diff.labelRelationColor.value, line.owner.color)
            } else diff.labelPlainText.value
            gc.fillText(label.name, 0.0, 0.0)
            gc.rotate(-label.getAngle().toDouble())
            gc.translate(-label.getAnchorX(), -label.getAnchorY())
        }
    }

    /**
     * Render a simplified box for a depiction when entity details are not shown.
     *
     * @param gc Graphics context used for drawing.
     * @param rect Depiction rectangle in diagram coordinates.
     */
    private fun paintPlaceholder(gc: GraphicsContext, rect: DoubleRect, perspectiveMode: RenderMode) {
        // Fills only the body below the header band and outlines the box from topInset down;
        // perspective mode uses its own placeholder color.
        val headerHeight = OrthogonalRouter.settings.gridUnit * 1.55
        gc.translate(rect.rectX, rect.rectY)
        val placeholderColor = if (perspectiveMode == RenderMode.PERSPECTIVE) diff.placeholderPerspective.value else diff.headerColor.value
        gc.fill = placeholderColor
        gc.fillRect(0.0, headerHeight, rect.rectWidth, rect.rectHeight - headerHeight)
        gc.stroke = diff.outlineColor.value
        gc.strokeRect(0.0, Drawing.topInset(), rect.rectWidth, rect.rectHeight - Drawing.topInset())
        gc.translate(-rect.rectX, -rect.rectY)
    }

    private fun paintCallout(gc: GraphicsContext, callout: Callout, rect: DoubleRect, showCalloutText: Boolean) {
        val lines = callout.lines
        val fontSize = diff.calloutFont.value.size
        val half = fontSize / 2
        gc.font = diff.calloutFont.value
        // The bubble extends one font size left and right and half a font size above and below:
        // font 12 and a 100 by 40 rectangle at (50, 50) give a 124 by 52 shape at (38, 44).
        val shapeX = rect.rectX - fontSize
        val shapeY = rect.rectY - half
        val shapeWidth = rect.rectWidth + 2 * fontSize
        val shapeHeight = rect.rectHeight + 2 * half
        val isSelected = diff.selectionModel.selected.contains(callout)
        val isHovered = diff.hoverModel.hovered.contains(callout)

        gc.translate(shapeX, shapeY)
        // Draw the callout bubble path, with the pointer at the callout's corner.
        gc.beginPath()
        gc.moveTo(0.0, shapeHeight - fontSize)
        gc.arcTo(0.0, 0.0, fontSize, 0.0, half)
        when (callout.corner) {
            CornerPosition.NV -> {
                // The NV pointer curves up to a tip one font size above the top edge at x = 2 font
                // sizes and rejoins the edge at 3 font sizes.
                gc.arcTo(2 * fontSize, 0.0, 2 * fontSize, -fontSize, fontSize)
                gc.lineTo(2 * fontSize + fontSize, 0.0)
            }

            CornerPosition.NE -> {
                gc.lineTo(shapeWidth - 2 * fontSize - fontSize, 0.0)
                gc.lineTo(shapeWidth - 2 * fontSize, -fontSize)
                gc.arcTo(shapeWidth - 2 * fontSize, 0.0, shapeWidth - fontSize, 0.0, fontSize)
            }

            else -> {}
        }
        gc.lineTo(shapeWidth - fontSize, 0.0)
        gc.arcTo(shapeWidth, 0.0, shapeWidth, fontSize, half)
        gc.lineTo(shapeWidth, shapeHeight - fontSize)
        gc.arcTo(shapeWidth, shapeHeight, shapeWidth - fontSize, shapeHeight, half)
        when (callout.corner) {
            CornerPosition.SE -> {
                gc.arcTo(shapeWidth - 2 * fontSize, shapeHeight, shapeWidth - 2 * fontSize, shapeHeight + fontSize, fontSize)
                gc.lineTo(shapeWidth - 2 * fontSize - fontSize, shapeHeight)
            }

            CornerPosition.SV -> {
                gc.lineTo(2 * fontSize + fontSize, shapeHeight)
                gc.lineTo(2 * fontSize, shapeHeight + fontSize)
                gc.arcTo(2 * fontSize, shapeHeight, fontSize, shapeHeight, fontSize)
            }

            else -> {}
        }
        gc.lineTo(fontSize, shapeHeight)
        gc.arcTo(0.0, shapeHeight, 0.0, shapeHeight - fontSize, half)
        gc.closePath()
        gc.stroke = diff.calloutBorder.value
        gc.lineWidth = 1.0
        // The outline is stroked before the fill, so the shadowed fill is painted over the inner
        // half of the stroke.
        gc.stroke()
        gc.fill = when {
            isSelected -> diff.calloutSelectedFill.value
            isHovered -> diff.calloutHoverFill.value
            else -> diff.calloutFill.value
        }
        gc.setEffect(diff.calloutShadow.value)
        gc.fill()
        gc.setEffect(null)
        val textUnderBackgroundColor = if (isSelected) diff.selectedTextFill.value else diff.calloutTextFill.value
        if (showCalloutText) {
            // The first baseline sits one and a half font sizes below the shape top and each line
            // advances by fontSize * lineSpacing: 12 and 1.2 give 18, then 32.4.
            var y = fontSize + half
            for (`val` in lines) {
                gc.fill = textUnderBackgroundColor
                gc.fillText(`val`, fontSize, y)
                y += fontSize * Callout.lineSpacing()
            }
        }
        gc.font = diff.baseFont.value
        gc.setEffect(null)


        gc.translate(-shapeX, -shapeY)
    }

    private fun paintShape(gc: GraphicsContext, shape: Shape, rect: DoubleRect, showShapeText: Boolean) {
        val fontSize = diff.calloutFont.value.size
        gc.font = diff.calloutFont.value
        val shapeX = rect.rectX
        val shapeY = rect.rectY
        val shapeWidth = rect.rectWidth
        val shapeHeight = rect.rectHeight
        val isSelected = diff.selectionModel.selected.contains(shape)
        val isHovered = diff.hoverModel.hovered.contains(shape)

        gc.translate(shapeX, shapeY)
        gc.lineWidth = 1.0
        // Selected shapes use the selected header color; others blend the shape fill with the
        // shape's own color.
        if (isSelected) gc.fill = diff.selectedHeaderColor.value
        else gc.fill = blend(diff.shapeFill.value, shape.color)

        // Ellipses fill without a shadow, rhombi through the side midpoints and rectangles with
        // cornerRadius both with the callout shadow, and Transparent shapes draw no body.
        when (shape.kind) {
            ShapeKind.Ellipse -> {
                gc.fillOval(0.0, 0.0, shapeWidth, shapeHeight)
            }

            ShapeKind.Rhombus -> {
                gc.beginPath()
                gc.moveTo(shapeWidth / 2, 0.0)
                gc.lineTo(shapeWidth, shapeHeight / 2)
                gc.lineTo(shapeWidth / 2, shapeHeight)
                gc.lineTo(0.0, shapeHeight / 2)
                gc.lineTo(shapeWidth / 2, 0.0)
                gc.closePath()
                gc.setEffect(diff.calloutShadow.value)
                gc.fill()
                gc.setEffect(null)
            }

            ShapeKind.Rectangle -> {
                gc.setEffect(diff.calloutShadow.value)
                gc.fillRoundRect(0.0, 0.0, shapeWidth, shapeHeight, diff.cornerRadius.value, diff.cornerRadius.value)
                gc.setEffect(null)
            }

            ShapeKind.Transparent -> {}
        }
        // Text is drawn after translating back, so positions below add the rectangle origin
        // themselves.
        gc.translate(-shapeX, -shapeY)

        val textUnderBackgroundColor = if (isSelected) diff.selectedTextFill.value else blend(diff.shapeTextFill.value, shape.color)

        // Only an unselected, hovered shape gets the shadow on its text.
        if (!isSelected && isHovered) {
            gc.setEffect(diff.shadowEffect.value)
        }
        // Text is drawn in the base font, while line spacing is computed from the callout font
        // size.
        gc.font = diff.baseFont.value
        val names = shape.names
        if (showShapeText) {
            // Centers the text block vertically: height 100, two names, font 12, spacing 1.5 give
            // a first baseline at 12 + (100 - 36) / 2 = 44.
            var y = fontSize + (rect.rectHeight - names.size * fontSize * Callout.lineSpacing()) / 2
            for (`val` in names) {
                gc.fill = textUnderBackgroundColor
                val width = TextMetrics.widthOf(`val`)
                // Rectangles left-align text one font size in; other kinds center each line by its
                // TextMetrics width and draw it half a grid unit lower.
                if (shape.kind == ShapeKind.Rectangle) gc.fillText(`val`, rect.rectX + fontSize, rect.rectY + y)
                else gc.fillText(`val`, rect.rectX + (shapeWidth - width) / 2, rect.rectY + y + 0.5 * OrthogonalRouter.settings.gridUnit)
                y += fontSize * Callout.lineSpacing()
            }
        }
        gc.setEffect(null)
    }
}
