/*
 * Shows an editable 18×7 sample sheet in a ControlsFX SpreadsheetView and lets the user merge and
 * unmerge cell ranges, either with toolbar buttons or by dragging a corner handle drawn on a
 * transparent overlay. A CellGrid model holds values, style tags and merged regions. buildGrid
 * turns that model into a fresh GridBase, and every change to regions goes through refreshGrid,
 * which swaps the grid in and restores the selection. Cell edits flow back to the model through
 * GridChangeHandler without a rebuild. Overlay shapes are placed by mapping laid-out table cells
 * through screen coordinates into the overlay, so the handle is recomputed on selection, resize
 * and scroll changes.
 */
package unnamed

import javafx.application.Platform
import javafx.beans.InvalidationListener
import javafx.beans.value.ChangeListener
import javafx.collections.FXCollections
import javafx.collections.ObservableList
import javafx.geometry.BoundingBox
import javafx.geometry.Bounds
import javafx.scene.Cursor
import javafx.scene.Node
import javafx.scene.Parent
import javafx.scene.control.Button
import javafx.scene.control.Label
import javafx.scene.control.ScrollBar
import javafx.scene.control.SelectionMode
import javafx.scene.control.TableCell
import javafx.scene.control.TableView
import javafx.scene.control.ToolBar
import javafx.scene.control.Tooltip
import javafx.scene.layout.BorderPane
import javafx.scene.layout.Pane
import javafx.scene.layout.Priority
import javafx.scene.layout.StackPane
import javafx.scene.layout.VBox
import javafx.scene.paint.Color
import javafx.scene.shape.Rectangle
import javafx.stage.Window
import org.controlsfx.control.spreadsheet.GridBase
import org.controlsfx.control.spreadsheet.GridChange
import org.controlsfx.control.spreadsheet.SpreadsheetCell
import org.controlsfx.control.spreadsheet.SpreadsheetCellType
import org.controlsfx.control.spreadsheet.SpreadsheetView
import kotlin.math.max
import kotlin.math.min

class SpreadsheetMergeDialog(window: Window?) : BaseDialog(window) {

    /**
     * Sized to match buildGrid's loops (rows 0..17, columns 0..6); GridChangeHandler writes edits
     * into it.
     */
    internal val data = CellGrid(18, 7)

    private val view = SpreadsheetView()
    private val overlay = Pane()
    private val mergeHandle = Rectangle(11.0, 11.0)
    internal val selectionRect = Rectangle()
    /**
     * Kept as a single instance so bindScrollBars can remove it before re-adding it, which avoids
     * duplicate listeners.
     */
    private val scrollListener = ChangeListener<Number> { _, _, _ -> scheduleHandleUpdate() }

    // Resize drag state.
    internal var dragging = false
    /**
     * Corners of the rectangle being dragged; commitDrag and updateSelectionRect read them, and
     * updateMergeHandle does nothing while dragging is true.
     */
    internal var dragStartRow = 0
    internal var dragStartCol = 0
    internal var dragEndRow = 0
    internal var dragEndCol = 0

    init {
        // Must run before buildGrid, which reads values, tags and regions from the model.
        populateData()

        view.isShowRowHeader = true
        view.isShowColumnHeader = true
        view.isEditable = true
        view.grid = buildGrid()
        // Allow multi-cell range selection.
        view.selectionModel.selectionMode = SelectionMode.MULTIPLE

        // The extra stylesheet is added only for the dark theme.
        if (ThemeManager.get().isDark) {
            view.stylesheets.add(STYLESHEET)
        }
    }

    override fun createContentPane(): Node {
        // With picking by shape rather than bounds, clicks on empty overlay areas reach the
        // spreadsheet below; only the handle takes mouse input, since the selection rectangle is
        // mouse transparent.
        overlay.isPickOnBounds = false

        mergeHandle.styleClass.add("spreadsheet-merge-handle")
        mergeHandle.fill = Color.web("#2e7d32")
        mergeHandle.stroke = Color.WHITE
        mergeHandle.strokeWidth = 1.0
        mergeHandle.arcWidth = 2.0
        mergeHandle.arcHeight = 2.0
        mergeHandle.cursor = Cursor.SE_RESIZE
        mergeHandle.isVisible = false
        Tooltip.install(mergeHandle, Tooltip(rx.text("handle.tooltip")))
        installHandleListeners()

        selectionRect.fill = Color.web("#2e7d32", 0.18)
        selectionRect.stroke = Color.web("#2e7d32")
        selectionRect.strokeWidth = 1.5
        selectionRect.isMouseTransparent = true
        selectionRect.isVisible = false
        overlay.children.addAll(selectionRect, mergeHandle)

        // The overlay is stacked over the view in the same area, so overlay coordinates line up
        // with the visible cells.
        val stack = StackPane(view, overlay)
        stack.setPrefSize(940.0, 620.0)
        VBox.setVgrow(stack, Priority.ALWAYS)

        // Each of these listeners only schedules an update, so the handle is placed after the view
        // has reacted to the change.
        view.selectionModel.selectedCells.addListener(InvalidationListener { scheduleHandleUpdate() })
        view.widthProperty().addListener { _, _, _ -> scheduleHandleUpdate() }
        view.heightProperty().addListener { _, _, _ -> scheduleHandleUpdate() }

        // Runs later on the FX thread, after this pane has been returned; scroll bars and cells
        // are found by lookup, which only sees nodes already in the view's tree.
        Platform.runLater {
            bindScrollBars()
            updateMergeHandle()
        }

        val toolbar = ToolBar(createMergeButton(), createUnmergeButton())
        val info = Label(rx.text("info.text")).also {
            it.isWrapText = true
            it.styleClass.add("text-muted")
        }

        return BorderPane(stack).also {
            it.top = VBox(toolbar, info)
        }
    }

    override fun createButtons() {
        addCloseButton()
    }

    /**
     * Closing needs no result data, because edits and merges already live in the model.
     */
    override fun apply(): DialogResult = DialogResult.CLOSE

    // -------------------------------------------------------------------------
    // Data model helpers
    // -------------------------------------------------------------------------

    private fun populateData() {
        val isDark = ThemeManager.get().isDark
        val titleBg   = if (isDark) "#2d4159" else "#d6e4f0"
        val headerBg  = if (isDark) "#37414d" else "#eceff1"
        val textColor = if (isDark) "#e6e6e6" else "#1a1a1a"

        // Row 0 – title banner.
        data.setValue(0, 0, rx.text("sample.title"))
        data.setTag(
            0, 0,
            "-fx-background-color: $titleBg; -fx-text-fill: $textColor; " +
                    "-fx-font-weight: bold; -fx-font-size: 14px; -fx-alignment: center-left;"
        )
        // The title spans one row and all seven columns.
        data.regions.add(CellSpan(0, 0, 1, 7))

        // Row 2 – column headers.
        val headers = listOf("ID", "Customer", "City", "Quantity", "Unit Price", "Date", "Notes")
        headers.forEachIndexed { col, label ->
            data.setValue(2, col, label)
            data.setTag(2, col, "-fx-background-color: $headerBg; -fx-text-fill: $textColor; -fx-font-weight: bold;")
        }

        // Rows 3-17 – data.
        val cities = listOf("Paris", "Berlin", "Madrid", "Rome")
        // Each data row is derived from its index. For example, row 3 gives ID 1, city Paris,
        // quantity 3*7%50+1 = 22, price 11.10 and day 04. Cities repeat every four rows.
        for (row in 3..17) {
            data.setValue(row, 0, (row - 2).toString())
            data.setValue(row, 1, "Customer ${row - 2}")
            data.setValue(row, 2, cities[(row - 3) % cities.size])
            data.setValue(row, 3, (row * 7 % 50 + 1).toString())
            data.setValue(row, 4, "%.2f".format(row * 3.7 % 100))
            data.setValue(row, 5, "2026-06-%02d".format(row % 28 + 1))
        }
        // Pre-merged Notes cell (rows 4-5, col 6).
        data.setValue(4, 6, rx.text("sample.merged"))
        data.setTag(4, 6, "-fx-alignment: center;")
        // Two rows tall and one column wide, covering rows 4 and 5 of the Notes column.
        data.regions.add(CellSpan(4, 6, 2, 1))
    }

    private fun buildGrid(): GridBase {
        // Every cell starts as 1×1; spans are applied afterwards from the model's regions, and
        // only along an axis where the span exceeds one.
        val grid = GridBase(18, 7)
        val rows = FXCollections.observableArrayList<ObservableList<SpreadsheetCell>>()
        for (row in 0..17) {
            val rowData = FXCollections.observableArrayList<SpreadsheetCell>()
            for (col in 0..6) {
                val cell = SpreadsheetCellType.STRING.createCell(row, col, 1, 1, data.getValue(row, col))
                // Tags are stored CSS strings; untagged cells keep the default style.
                data.getTag(row, col)?.let { cell.style = it }
                rowData.add(cell)
            }
            rows.add(rowData)
        }
        grid.setRows(rows)
        for (region in data.regions) {
            if (region.rowSpan > 1) grid.spanRow(region.rowSpan, region.row, region.column)
            if (region.columnSpan > 1) grid.spanColumn(region.columnSpan, region.row, region.column)
        }
        // Edits update the model only; the grid is not rebuilt.
        grid.addEventHandler(GridChange.GRID_CHANGE_EVENT, GridChangeHandler(this))
        return grid
    }

    /** Rebuilds the grid, then restores the selection at the given cell and refreshes the handle. */
    private fun refreshGrid(row: Int, col: Int) {
        // Always a full replacement, since setting a new grid is how span changes reach the view.
        view.grid = buildGrid()
        // Rows whose new cells equal the old ones keep the old cells, which no longer match the
        // new grid's spans: rebuild every row from the new grid.
        (view.lookup(".table-view") as? TableView<*>)?.refresh()
        // Selection is restored later, once the new grid is in place; selectColumn takes the
        // column first.
        Platform.runLater { selectColumn(col, row) }
    }

    private fun selectColumn(column: Int, row: Int) {
        // An out-of-range column skips selection but still rebinds the scroll bars and repositions
        // the handle.
        if (column in 0 until view.columns.size) {
            view.selectionModel.clearAndSelect(row, view.columns[column])
        }
        // Rebinding after each rebuild picks up any newly created scroll bars, and remove-then-add
        // keeps one listener per bar.
        bindScrollBars()
        updateMergeHandle()
    }

    // -------------------------------------------------------------------------
    // Toolbar
    // -------------------------------------------------------------------------

    private fun createMergeButton(): Button = Button(rx.text("merge.text")).also {
        it.tooltip = Tooltip(rx.text("merge.tooltip"))
        it.setOnAction {
            // A non-rectangular selection is merged as its bounding rectangle.
            val range = selectedRange() ?: return@setOnAction
            // A single cell is not merged; the range must cover at least two rows or two columns.
            if (range.maxRow > range.minRow || range.maxCol > range.minCol) {
                data.addRegion(range.minRow, range.minCol, range.maxRow, range.maxCol)
                refreshGrid(range.minRow, range.minCol)
            }
        }
    }

    private fun createUnmergeButton(): Button = Button(rx.text("unmerge.text")).also {
        it.tooltip = Tooltip(rx.text("unmerge.tooltip"))
        it.setOnAction {
            val range = selectedRange() ?: return@setOnAction
            // Unmerge the merged cell whose top-left is at the selection start.
            if (data.removeRegionAt(range.minRow, range.minCol)) {
                refreshGrid(range.minRow, range.minCol)
            }
        }
    }

    // -------------------------------------------------------------------------
    // Resizable merge handle
    // -------------------------------------------------------------------------

    private fun installHandleListeners() {
        // Each handler is given this dialog as its owner.
        mergeHandle.onMousePressed = HandlePressHandler(this)
        mergeHandle.onMouseDragged = HandleDragHandler(this)
        mergeHandle.onMouseReleased = HandleReleaseHandler(this)
    }

    internal fun commitDrag() {
        // This snapshot lets an unchanged region set skip the rebuild and only reposition the
        // handle.
        val before = data.regions.toSet()
        // Replace the region at the start cell (or drop it if shrunk to nothing)
        // with the dragged rectangle.
        data.removeRegionAt(dragStartRow, dragStartCol)
        // Ending on the start cell leaves only the removal, which unmerges that cell.
        if (dragEndRow > dragStartRow || dragEndCol > dragStartCol) {
            data.addRegion(dragStartRow, dragStartCol, dragEndRow, dragEndCol)
        }
        if (data.regions.toSet() != before) refreshGrid(dragStartRow, dragStartCol)
        else updateMergeHandle()
    }

    internal fun updateSelectionRect() {
        // Expand the preview rect over any regions it touches.
        var minRow = dragStartRow
        var minCol = dragStartCol
        var maxRow = dragEndRow
        var maxCol = dragEndCol
        val moving = data.findRegion(dragStartRow, dragStartCol)
        var changed = true
        while (changed) {
            changed = false
            for (region in data.regions) {
                if (region === moving) continue
                if (!region.overlaps(minRow, minCol, maxRow, maxCol)) continue
                if (region.row < minRow) { minRow = region.row; changed = true }
                if (region.column < minCol) { minCol = region.column; changed = true }
                if (region.endRow > maxRow) { maxRow = region.endRow; changed = true }
                if (region.endCol > maxCol) { maxCol = region.endCol; changed = true }
            }
        }

        // Map the cell range to overlay coordinates.
        val bounds = collectCellBounds()
        val bbox = computeBounds(bounds, minRow, minCol, maxRow, maxCol)
        // Null when an edge row or column has no laid-out single-span cell; the preview is then
        // hidden.
        if (bbox == null) {
            selectionRect.isVisible = false
            return
        }
        selectionRect.x = bbox.minX
        selectionRect.y = bbox.minY
        selectionRect.width = bbox.width
        selectionRect.height = bbox.height
        selectionRect.isVisible = true
    }

    /**
     * Bounding box of all selected positions. For example, cells (3,1) and (5,2) give rows 3–5 and
     * columns 1–2. Returns null when nothing is selected.
     */
    internal fun selectedRange(): CellRange? {
        val positions = view.selectionModel.selectedCells.toList()
        if (positions.isEmpty()) return null
        var minRow = Int.MAX_VALUE
        var minCol = Int.MAX_VALUE
        var maxRow = Int.MIN_VALUE
        var maxCol = Int.MIN_VALUE
        for (pos in positions) {
            minRow = min(minRow, pos.row)
            minCol = min(minCol, pos.column)
            maxRow = max(maxRow, pos.row)
            maxCol = max(maxCol, pos.column)
        }
        return CellRange(minRow, minCol, maxRow, maxCol)
    }

    /**
     * Calls [action] for every table cell in [root]'s subtree that holds a [SpreadsheetCell].
     */
    private fun forEachCell(root: Node, action: (TableCell<*, *>, SpreadsheetCell) -> Unit) {
        // Depth-first walk that includes root itself, so nested cells anywhere in the skin are
        // reached.
        if (root is TableCell<*, *>) {
            val item = root.item
            if (item is SpreadsheetCell) action(root, item)
        }
        if (root is Parent) {
            for (child in root.childrenUnmodifiable) forEachCell(child, action)
        }
    }

    /** Overlay-local extents of each laid-out single-span column and row. */
    private fun collectCellBounds(): CellBounds {
        val cols = HashMap<Int, DoubleArray>()
        val rows = HashMap<Int, DoubleArray>()
        forEachCell(view) { cell, sc ->
            if (cell.scene != null && cell.width > 0.0 && cell.height > 0.0) {
                // Going through screen coordinates converts between the cell's and the overlay's
                // local spaces, even though they sit in different branches of the tree.
                val screen = cell.localToScreen(cell.boundsInLocal) ?: return@forEachCell
                val local = overlay.screenToLocal(screen) ?: return@forEachCell
                // Only single-span cells record an extent, so a merged cell's wider box never
                // stands for one index. When several cells share an index, the last one visited
                // wins.
                if (sc.columnSpan == 1) cols[sc.column] = doubleArrayOf(local.minX, local.maxX)
                if (sc.rowSpan == 1) rows[sc.row] = doubleArrayOf(local.minY, local.maxY)
            }
        }
        return CellBounds(cols, rows)
    }

    /** Screen point -> data cell (row, col), or null. */
    internal fun findCellAt(screenX: Double, screenY: Double): Pair<Int, Int>? {
        // Reuses the same bounds as the overlay drawing, so a hit is reported only for an index
        // with a laid-out single-span cell.
        val local = overlay.screenToLocal(screenX, screenY) ?: return null
        val bounds = collectCellBounds()
        // The ranges are inclusive, so a point on a shared border matches whichever entry the hash
        // map yields first.
        val col = bounds.columnBounds.entries.firstOrNull { local.x in it.value[0]..it.value[1] }?.key
        val row = bounds.rowBounds.entries.firstOrNull { local.y in it.value[0]..it.value[1] }?.key
        return if (row != null && col != null) row to col else null
    }

    private fun computeBounds(
        bounds: CellBounds, minRow: Int, minCol: Int, maxRow: Int, maxCol: Int,
    ): Bounds? {
        // Only the four edge indices are needed. For example, a column start of [100,180] and an
        // end of [260,340] give x 100 and width 240.
        val colStart = bounds.columnBounds[minCol] ?: return null
        val colEnd = bounds.columnBounds[maxCol] ?: return null
        val rowStart = bounds.rowBounds[minRow] ?: return null
        val rowEnd = bounds.rowBounds[maxRow] ?: return null
        return BoundingBox(
            colStart[0], rowStart[0],
            colEnd[1] - colStart[0],
            rowEnd[1] - rowStart[0]
        )
    }

    /**
     * Deferring lets layout settle before cell bounds are read.
     */
    private fun scheduleHandleUpdate() = Platform.runLater { updateMergeHandle() }

    private fun updateMergeHandle() {
        if (dragging) return  // Freeze the handle while dragging.
        // With no selection or unmappable edges, the handle is hidden rather than left at a stale
        // position.
        val range = selectedRange() ?: run {
            mergeHandle.isVisible = false
            return
        }
        val bounds = collectCellBounds()
        val bbox = computeBounds(bounds, range.minRow, range.minCol, range.maxRow, range.maxCol) ?: run {
            mergeHandle.isVisible = false
            return
        }
        // The handle is 11 wide, so subtracting half centres it on the range's bottom-right
        // corner; for example, maxX 340 puts it at 334.5.
        mergeHandle.layoutX = bbox.maxX - 5.5
        mergeHandle.layoutY = bbox.maxY - 5.5
        mergeHandle.isVisible = true
    }

    private fun bindScrollBars() {
        // Matches every scroll bar in the view, so both horizontal and vertical scrolling trigger
        // handle updates.
        for (node in view.lookupAll(".scroll-bar")) {
            if (node is ScrollBar) {
                node.valueProperty().removeListener(scrollListener)
                node.valueProperty().addListener(scrollListener)
            }
        }
    }

    companion object {
        /**
         * Resolved relative to this class's package; a missing resource throws when the class is
         * initialized, not when the theme is checked.
         */
        private val STYLESHEET = SpreadsheetMergeDialog::class.java.getResource("themes/spreadsheet-dark.css")!!.toExternalForm()
    }
}
