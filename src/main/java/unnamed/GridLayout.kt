/*
 * Turns short size strings and cell strings into GridPane constraints. Each static method returns
 * the grid so calls can chain, and the extension functions below wrap them in apply for
 * builder-style use on any GridPane subtype. columns and rows turn a size list into constraints.
 * add turns a cell string into position, span, alignment and fill.
 */
package unnamed

import javafx.geometry.HPos
import javafx.geometry.Insets
import javafx.geometry.VPos
import javafx.scene.Node
import javafx.scene.layout.ColumnConstraints
import javafx.scene.layout.FlowPane
import javafx.scene.layout.GridPane
import javafx.scene.layout.Priority
import javafx.scene.layout.RowConstraints

/**
 * Grid layout by sizes and cell strings. A size is -1 (fill the rest), -2 (preferred), "N%" or a
 * number of pixels. A cell is "column,row,h,v" or "column1,row1,column2,row2,h,v" (spanning),
 * with h one of l, c, r, f and v one of t, c, b, f.
 */
object GridLayout {
    @JvmStatic
    fun columns(grid: GridPane, vararg sizes: Any): GridPane {
        // setAll replaces any earlier column constraints. Each size is read through toString, so
        // Int and String arguments both work.
        grid.columnConstraints.setAll(sizes.map { size ->
            ColumnConstraints().apply {
                // "-2" leaves the constraint at its defaults. A pixel size sets minWidth equal to
                // prefWidth, so the column won't shrink below it. Text that is neither a percent
                // nor a number throws NumberFormatException.
                when (val s = size.toString().trim()) {
                    "-1" -> hgrow = Priority.ALWAYS
                    "-2" -> {}
                    else -> if (s.endsWith("%")) percentWidth = s.removeSuffix("%").toDouble() else { prefWidth = s.toDouble(); minWidth = prefWidth }
                }
            }
        })
        return grid
    }

    @JvmStatic
    fun rows(grid: GridPane, vararg sizes: Any): GridPane {
        grid.rowConstraints.setAll(sizes.map { size ->
            RowConstraints().apply {
                // The same rules as columns, applied to heights: "-1" grows vertically, "30%" sets
                // percentHeight, and "24" fixes both the preferred and minimum height.
                when (val s = size.toString().trim()) {
                    "-1" -> vgrow = Priority.ALWAYS
                    "-2" -> {}
                    else -> if (s.endsWith("%")) percentHeight = s.removeSuffix("%").toDouble() else { prefHeight = s.toDouble(); minHeight = prefHeight }
                }
            }
        })
        return grid
    }

    @JvmStatic
    fun padding(grid: GridPane, d: Number): GridPane {
        grid.padding = Insets(d.toDouble())
        return grid
    }

    /** Vertical and horizontal padding. */
    @JvmStatic
    fun setPadding(grid: GridPane, vertical: Double, horizontal: Double): GridPane {
        // Insets take top, right, bottom, left, so vertical goes to top and bottom.
        grid.padding = Insets(vertical, horizontal, vertical, horizontal)
        return grid
    }

    /**
     * Sets the horizontal and vertical gaps to the same value.
     */
    @JvmStatic
    fun spacing(grid: GridPane, d: Number): GridPane = gaps(grid, d.toDouble(), d.toDouble())

    @JvmStatic
    fun gaps(grid: GridPane, hgap: Double, vgap: Double): GridPane {
        grid.hgap = hgap
        grid.vgap = vgap
        return grid
    }

    @JvmStatic
    fun setVgap(grid: GridPane, vgap: Number): GridPane {
        grid.vgap = vgap.toDouble()
        return grid
    }

    @JvmStatic
    fun add(grid: GridPane, node: Node, cell: String): GridPane {
        val p = cell.split(",").map { it.trim() }
        // Six or more parts mean a spanning cell. Fewer than two parts fail on p[1].
        val spans = p.size >= 6
        val column = p[0].toInt()
        val row = p[1].toInt()
        // Spans are counted inclusively: "1,0,2,0,f,c" gives colSpan 2-1+1=2 and rowSpan 1.
        val colSpan = if (spans) p[2].toInt() - column + 1 else 1
        val rowSpan = if (spans) p[3].toInt() - row + 1 else 1
        // Missing alignment parts default to fill horizontally and center vertically, so "2,1"
        // fills its column's width.
        val h = p.getOrNull(if (spans) 4 else 2) ?: "f"
        val v = p.getOrNull(if (spans) 5 else 3) ?: "c"
        grid.add(node, column, row, colSpan, rowSpan)
        // "f" and any unknown letter align left; fill is set separately below.
        GridPane.setHalignment(node, when (h) { "c" -> HPos.CENTER; "r" -> HPos.RIGHT; else -> HPos.LEFT })
        GridPane.setValignment(node, when (v) { "t" -> VPos.TOP; "b" -> VPos.BOTTOM; else -> VPos.CENTER })
        GridPane.setFillWidth(node, h == "f")
        GridPane.setFillHeight(node, v == "f")
        return grid
    }

    /** A grid with the given column sizes. */
    @JvmStatic
    fun create(grid: GridPane, sizes: IntArray): GridPane = columns(grid, *sizes.toTypedArray())

    /**
     * place and setConstraints are plain aliases of add.
     */
    @JvmStatic
    fun place(grid: GridPane, node: Node, cell: String): GridPane = add(grid, node, cell)

    @JvmStatic
    fun setConstraints(grid: GridPane, node: Node, cell: String): GridPane = add(grid, node, cell)
}

/**
 * Splits on commas and passes each piece on. columns trims them, so "-2, -1" works.
 */
fun <T : GridPane> T.withColumns(sizes: String): T = apply { GridLayout.columns(this, *sizes.split(",").toTypedArray()) }

/**
 * Int sizes can express -1, -2 and pixels, but not percentages.
 */
fun <T : GridPane> T.withRowConstraints(vararg sizes: Int): T = apply { GridLayout.rows(this, *sizes.toTypedArray()) }

fun <T : GridPane> T.addNode(node: Node, cell: String): T = apply { GridLayout.add(this, node, cell) }

fun <T : GridPane> T.withGridPadding(d: Double): T = apply { GridLayout.padding(this, d) }

fun <T : GridPane> T.withGridGaps(hgap: Double, vgap: Double): T = apply { GridLayout.gaps(this, hgap, vgap) }

/**
 * The FlowPane counterpart: both gaps are set to d, which is 10 by default.
 */
fun FlowPane.withGaps(d: Double = 10.0): FlowPane = apply { hgap = d; vgap = d }

fun <T : GridPane> T.withGaps(d: Double = 10.0): T = apply { GridLayout.gaps(this, d, d) }

fun <T : GridPane> T.withInsets(d: Double = 10.0): T = apply { GridLayout.padding(this, d) }

fun <T : GridPane> T.withColumns(vararg sizes: Int): T = apply { GridLayout.columns(this, *sizes.toTypedArray()) }

fun <T : GridPane> T.addCell(node: Node, cell: String): T = addNode(node, cell)
