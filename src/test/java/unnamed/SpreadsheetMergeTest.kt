package unnamed

import javafx.application.Platform
import javafx.scene.control.Button
import javafx.scene.control.TableCell
import javafx.stage.Stage
import javafx.stage.Window
import org.controlsfx.control.spreadsheet.SpreadsheetCell
import org.junit.jupiter.api.Assertions.assertEquals
import org.junit.jupiter.api.Test

/** Merging two overlapping ranges in the spreadsheet dialog gives one region that covers both. */
class SpreadsheetMergeTest {

    @Test
    fun overlappingRangesMergeIntoOne() {
        startFx()
        val dialog = fx { SpreadsheetMergeDialog(null).also { d -> Platform.runLater { d.showDialog() } } }
        waitFor("the sheet shows") { dialog.dialogPane.lookupAll("*").any { it is org.controlsfx.control.spreadsheet.SpreadsheetView } }
        val view = fx { dialog.dialogPane.lookupAll("*").filterIsInstance<org.controlsfx.control.spreadsheet.SpreadsheetView>().first() }
        val merge = fx { dialog.dialogPane.lookupAll(".button").filterIsInstance<Button>().first { it.text == "Merge" } }
        fun mergeCells(r1: Int, c1: Int, r2: Int, c2: Int) = fx {
            view.selectionModel.clearSelection()
            view.selectionModel.selectRange(r1, view.columns[c1], r2, view.columns[c2])
            merge.fire()
        }
        mergeCells(7, 1, 8, 2)
        Thread.sleep(300)
        mergeCells(8, 2, 9, 3)
        Thread.sleep(300)
        // the title and the notes regions stay; rows 7-9, columns 1-3 are one region now, its first value kept
        assertEquals(listOf(CellSpan(0, 0, 1, 7), CellSpan(4, 6, 2, 1), CellSpan(7, 1, 3, 3)), fx { dialog.data.regions.toList() })
        assertEquals("Customer 5" to "", fx { dialog.data.getValue(7, 1) to dialog.data.getValue(9, 3) })
        assertEquals(3, fx { view.grid.rows[7][1].rowSpan })
        // the notes cell G5:G6, untouched by the merges, is still drawn over both its rows
        fun drawnHeight(row: Int, col: Int) = view.lookupAll(".spreadsheet-cell").filterIsInstance<TableCell<*, *>>()
            .firstOrNull { (it.item as? SpreadsheetCell)?.let { c -> c.row == row && c.column == col } == true }?.height ?: -1.0
        waitFor("G5:G6 is drawn over both its rows") { drawnHeight(4, 5) + drawnHeight(5, 5) == drawnHeight(4, 6) }
        fx { Window.getWindows().filterIsInstance<Stage>().toList().forEach { it.close() } }
    }
}
