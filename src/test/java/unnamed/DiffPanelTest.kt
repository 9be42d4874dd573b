/*
 * Compares an empty "shop" project with a second project that has an invoices table, holding one
 * integer id column, and an empty notes table. It does this in the diff dialog. The test turns on
 * the merge toggle in the first column of the invoices row and presses OK. It then checks that
 * only invoices reached the model.
 */
package unnamed

import com.alravia.dbschema.dbms.DbmsTypes
import com.alravia.dbschema.dbms.sync.engine.nodes.SyncPair
import com.alravia.dbschema.schema.Project
import javafx.application.Platform
import javafx.scene.control.Button
import javafx.scene.control.ButtonType
import javafx.scene.control.ToggleButton
import javafx.scene.control.TreeTableCell
import javafx.scene.input.MouseButton
import javafx.scene.input.MouseEvent
import javafx.stage.Stage
import org.junit.jupiter.api.Assertions.assertEquals
import org.junit.jupiter.api.Assertions.assertNull
import org.junit.jupiter.api.Test

/**
 * The diff dialog under Xvfb: a toggle in the merge column, then OK, copies the difference into the project.
 */
class DiffPanelTest {

    @Test
    fun toggledDifferenceIsMergedIntoTheProject() {
        // The FX toolkit is started inside the test because this class has no @BeforeAll.
        startFx()
        val model = Project("shop", "PostgreSQL").also { it.createSchema("public") }
        val other = Project("Clipboard", "PostgreSQL")
        other.createSchema("public").createTable("invoices").createColumn("id", DbmsTypes.forDbms("PostgreSQL").getType("integer"))
        other.createSchema("public").createTable("notes")
        val panel = fx {
            val workspace = Workspace2(Stage(), model)
            // runLater posts the showing, so the fx block returns the panel before the dialog is
            // shown.
            DiffPanel(workspace, null, SyncPair(model, other), false, ItemKind.script, title = "AI", modal = true)
                .also { Platform.runLater { it.showDialog() } }
        }
        // Polls until at least one operation toggle has been rendered in the tree table.
        waitFor("the differences show") { panel.dialogPane.lookupAll("#operation-button").isNotEmpty() }
        fx {
            // This is the index of the first expanded row whose value's text mentions invoices;
            // `first` throws if there is none.
            val invoicesRow = (0 until panel.treeTable.expandedItemCount).first { panel.treeTable.getTreeItem(it).value.toString().contains("invoices") }
            // Picks the toggle whose cell is in column 0 and on that row, so the merge toggle of
            // other rows or columns is left alone.
            val toggle = panel.dialogPane.lookupAll("#operation-button").map { it as ToggleButton }.first {
                val cell = it.parent as TreeTableCell<*, *>
                cell.tableColumn == panel.treeTable.columns[0] && cell.tableRow.index == invoicesRow
            }
            toggle.fireEvent(MouseEvent(MouseEvent.MOUSE_CLICKED, 0.0, 0.0, 0.0, 0.0, MouseButton.PRIMARY, 1,
                false, false, false, false, true, false, false, true, false, false, null))
            (panel.dialogPane.lookupButton(ButtonType.OK) as Button).fire()
        }
        val schema = model.getSchema("public")!!
        assertEquals(listOf("id"), schema.getTable("invoices")!!.columns.map { it.name })
        // notes was never toggled, so it must not be merged.
        assertNull(schema.getTable("notes"))
    }
}
