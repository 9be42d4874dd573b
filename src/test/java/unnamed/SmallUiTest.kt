/*
 * Drives a handful of dialogs, list and tree cells, comparators, an autocomplete field and an HTML
 * builder, and each test stands alone on its own owner stage or widget. Dialog tests post the
 * dialog with Platform.runLater instead of waiting on it, then poll the window list through
 * dialogPane until the titled pane appears. They act on its controls and close it with Cancel
 * along with the owner stage. Cell and comparator tests call updateItem or sort directly and check
 * the text, style classes or index order that result. JavaFX is started once for the class, before
 * any test runs.
 */
package unnamed

import javafx.application.Platform
import javafx.scene.Scene
import javafx.scene.control.Button
import javafx.scene.control.ButtonType
import javafx.scene.control.CheckBox
import javafx.scene.control.DialogPane
import javafx.scene.control.Label
import javafx.scene.input.KeyCode
import javafx.scene.input.KeyEvent
import javafx.scene.layout.StackPane
import javafx.stage.Stage
import javafx.stage.Window
import org.junit.jupiter.api.Assertions.assertEquals
import org.junit.jupiter.api.Assertions.assertFalse
import org.junit.jupiter.api.Assertions.assertNull
import org.junit.jupiter.api.Assertions.assertTrue
import org.junit.jupiter.api.BeforeAll
import org.junit.jupiter.api.Test

/** The small dialogs, cells and helpers brought back from pending, through the program's classes. */
class SmallUiTest {

    companion object {
        @JvmStatic
        @BeforeAll
        fun start() = startFx()
    }

    /**
     * A fresh 300 by 200 stage, already shown, for a dialog to be owned by; each test that makes
     * one closes it at the end.
     */
    private fun owner(): Stage = fx { Stage().apply { scene = Scene(StackPane(), 300.0, 200.0); show() } }

    /** Waits until a window showing a dialog pane with this title is open, and gives its pane. */
    private fun dialogPane(title: String): DialogPane {
        // Polls up to 100 times with 100 ms pauses, so a dialog has about ten seconds to appear
        // before the AssertionError.
        repeat(100) {
            // Matches on the owning Stage's title, not the pane's header. Windows with no scene or
            // with a root that is not a DialogPane are skipped, and the first match wins if two
            // share a title.
            val pane = fx { Window.getWindows().mapNotNull { it.scene?.root as? DialogPane }.firstOrNull { (it.scene.window as? Stage)?.title == title } }
            if (pane != null) return pane
            Thread.sleep(100)
        }
        throw AssertionError("no dialog '$title'")
    }

    @Test
    fun startFromScratchsLogicalCardAsksForTheNameButNoDatabase() {
        val stage = owner()
        // Posted rather than waited on, so this thread goes on to poll for the window.
        Platform.runLater { StartFromScratchDialog(stage.scene).showDialog() }
        val typePane = dialogPane("Start from Scratch")
        // Finds the card by its title among the nodes styled as buttons; first throws if no such
        // card exists.
        fx { typePane.lookupAll(".button").filterIsInstance<TaskCard>().first { it.title == "Logical Design" }.fire() }
        val designPane = dialogPane("Logical Design")
        val labels = fx { designPane.lookupAll(".label").filterIsInstance<Label>().map { it.text } }
        assertTrue("Project name" in labels)
        assertFalse("Database" in labels)
        // Choosing a card must replace the type chooser, so no window titled Start from Scratch
        // may still be open.
        assertFalse(fx { Window.getWindows().any { (it as? Stage)?.title == "Start from Scratch" } })
        // Cancelling the design dialog and closing the owner leaves no window behind for later
        // tests.
        fx { (designPane.lookupButton(ButtonType.CANCEL) as Button).fire(); stage.close() }
    }

    @Test
    fun htmlPageInlinesAFoundRetinaImageAtHalfSizeAndEmptiesAMissingOne() {
        // The found @2x image is inlined as base64 at half size, so width 4 and height 2 stand for
        // an 8 by 4 picture. The missing st-none.png keeps its tag with an empty src.
        val html = HtmlDocumentBuilder.buildHtml("<html><p><img src=\"st-sample@2x.png\"><img src='st-none.png'></p>", false)!!
        assertTrue(html.contains("<img src=\"data:image/png;base64,"), html)
        assertTrue(html.contains("width='4' height='2'"), html)
        assertTrue(html.contains("<img src=\"\" >"), html)
        // The input's opening <html><p> must not come through verbatim.
        assertFalse(html.contains("<html><p>"))
    }

    @Test
    fun taskStatusCellShowsTheTaskOnOneLineWithTheIconOfItsState() {
        val cell = TaskStatusCell()
        // The newline and indentation inside the task name collapse into one space, so "Load\n
        // rows" becomes "Load rows"; the failed state picks the icon's classes.
        fx { cell.updateItem(TaskInfo("Load\n  rows", "local").setState(Status.failed, "broken"), false) }
        val label = cell.graphic as Label
        assertEquals("Load rows", label.text)
        assertTrue(label.graphic.styleClass.containsAll(listOf("icon-failed", "error-icon")))
        // An empty cell drops its graphic, so a reused cell shows nothing.
        fx { cell.updateItem(null, true) }
        assertNull(cell.graphic)
    }

    @Test
    fun styledItemCellColoursTheChangeAndDropsTheColourOfTheItemBefore() {
        val cell = StyledItemCell()
        // A drop change colours the cell red; the third argument is the detail text that
        // ItemTextCell shows below.
        fx { cell.updateItem(TreeNodeData("orders", null, "3 columns", AlterKind.drop), false) }
        assertEquals("orders", cell.text)
        assertTrue("text-red" in cell.styleClass)
        // Reusing the same cell for a create must swap red for green, not add green next to red.
        fx { cell.updateItem(TreeNodeData("customers", null, null, AlterKind.create), false) }
        assertTrue("text-green" in cell.styleClass)
        assertFalse("text-red" in cell.styleClass)
        val details = ItemTextCell()
        fx { details.updateItem(TreeNodeData("orders", null, "3 columns", null), false) }
        assertEquals("3 columns", details.text)
    }

    /**
     * Minimal SortableRow, with a group field for the outer comparator to order by.
     */
    private class Row(override val sortKey: Comparable<*>?, override val index: Int, val group: String) : SortableRow

    @Test
    fun rowsSortByTheGivenOrderThenByKeyOrByIndexDescending() {
        val rows = listOf(Row("b", 1, "x"), Row(null, 3, "x"), Row("a", 2, "y"), Row("a", 5, "x"))
        // The unchecked casts fit the row comparator to ChainedComparator and bring the result
        // back to Comparator<Row>.
        @Suppress("UNCHECKED_CAST")
        val chained = ChainedComparator(compareBy<Row> { it.group } as Comparator<Any>) as Comparator<Row>
        // Group x comes first, and within it the null key sorts before a and b, giving 3, 5, 1;
        // group y's row 2 follows.
        assertEquals(listOf(3, 5, 1, 2), rows.sortedWith(chained).map { it.index })
        // IndexComparator2 orders by index alone, highest first, whatever the keys: 5, 3, 2, 1.
        @Suppress("UNCHECKED_CAST")
        assertEquals(listOf(5, 3, 2, 1), rows.sortedWith(IndexComparator2() as Comparator<Row>).map { it.index })
    }

    @Test
    fun autocompleteTakesTheChosenSuggestionAndCtrlEnterRunsTheCallback() {
        var runs = 0
        // The lambda is the callback, and runs counts how often it fires.
        val field = AutocompleteField(listOf("orders", "order_items", "customers")) { runs++ }
        val stage = fx { Stage().apply { scene = Scene(StackPane(field.textInput), 300.0, 100.0); show() } }
        // Typing a prefix opens the popup: ord matches orders and order_items but not customers,
        // kept in the given order.
        fx { field.textInput.text = "ord" }
        assertTrue(fx { AutocompleteField.getPopup(field).isShowing })
        assertEquals(listOf("orders", "order_items"), fx { AutocompleteField.getSuggestionList(field).items.toList() })
        // Enter in the suggestion list puts the selected item into the field and, as the count
        // below shows, also runs the callback once.
        fx {
            val list = AutocompleteField.getSuggestionList(field)
            list.selectionModel.select("order_items")
            list.fireEvent(KeyEvent(KeyEvent.KEY_PRESSED, "", "", KeyCode.ENTER, false, false, false, false))
        }
        assertEquals("order_items", fx { field.textInput.text })
        assertEquals(1, runs)
        // Ctrl+Enter in the field itself runs the callback again; the sixth KeyEvent argument is
        // controlDown.
        fx { field.textInput.fireEvent(KeyEvent(KeyEvent.KEY_PRESSED, "", "", KeyCode.ENTER, false, true, false, false)) }
        assertEquals(2, runs)
        fx { stage.close() }
    }

    @Test
    fun openSqlFileDialogsChooseButtonFollowsTheOpenFileBox() {
        val stage = owner()
        Platform.runLater { OpenSqlFileDialog(stage, "PostgreSQL", false).showDialog() }
        val pane = dialogPane("Open SQL File")
        val choose = fx { pane.lookupAll(".button").filterIsInstance<Button>().first { it.text == "..." } }
        val openBox = fx { pane.lookupAll(".check-box").filterIsInstance<CheckBox>().first { it.text == "Open a file" } }
        // The "..." chooser starts disabled and is enabled once the Open a file box is ticked.
        assertTrue(fx { choose.isDisable })
        fx { openBox.isSelected = true }
        assertFalse(fx { choose.isDisable })
        fx { (pane.lookupButton(ButtonType.CANCEL) as Button).fire(); stage.close() }
        // The file type lookup ignores the case of the extension, so prices.XLSX maps to
        // Excel2007.
        assertEquals(FileType.Excel2007, FileTypes.fromFileName("prices.XLSX"))
    }

    @Test
    fun choiceDialogGivesTheChoiceOnOkAndNothingOnCancel() {
        val stage = owner()
        // Built with b preselected; show, unlike showAndWait, does not wait for the dialog to
        // close.
        val dialog = fx { ChoiceDialog2(stage.scene, "b", listOf("a", "b", "c")).apply { show() } }
        assertEquals("b", fx { dialog.selectedItem })
        // OK makes the combo box's current choice, c, the result.
        fx { dialog.comboBox.selectionModel.select("c"); (dialog.dialogPane.lookupButton(ButtonType.OK) as Button).fire() }
        assertEquals("c", fx { dialog.result })
        val cancelled = fx { ChoiceDialog2(stage.scene, null, listOf("a", "b")).apply { show() } }
        // Cancel gives a null result.
        fx { (cancelled.dialogPane.lookupButton(ButtonType.CANCEL) as Button).fire() }
        assertNull(fx { cancelled.result })
        fx { stage.close() }
    }
}
