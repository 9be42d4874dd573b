/*
 * Drives the inline name editors with synthetic mouse and key events on the FX thread. In the
 * project tree only a Ctrl double click opens an editor; in the compare tree of a DiffPanel a
 * plain double click does. Enter or losing focus writes the new name into the project's unit,
 * Escape leaves the name as it was. Cells are looked up through CSS selectors after a layout pass,
 * and waitFor retries until the tree has drawn them.
 */
package unnamed

import com.alravia.dbschema.dbms.DbmsTypes
import com.alravia.dbschema.dbms.sync.engine.nodes.SyncPair
import com.alravia.dbschema.diagram.model.TreeUnit
import com.alravia.dbschema.schema.Project
import javafx.application.Platform
import javafx.scene.control.TextField
import javafx.scene.control.TreeTableCell
import javafx.scene.input.KeyCode
import javafx.scene.input.KeyEvent
import javafx.scene.input.MouseButton
import javafx.scene.input.MouseEvent
import javafx.stage.Stage
import org.junit.jupiter.api.Assertions.assertEquals
import org.junit.jupiter.api.Assertions.assertNull
import org.junit.jupiter.api.Assertions.assertTrue
import org.junit.jupiter.api.Test

/** The in-place editors of the project tree and of the compare tree, under Xvfb. */
class TreeInlineEditTest {

    /**
     * A synthesized primary-button event with a click count of 2, at the origin and with no pick
     * result; control sets only the Ctrl modifier.
     */
    private fun doubleClick(cell: TreeTableCell<*, *>, control: Boolean) = cell.fireEvent(
        MouseEvent(MouseEvent.MOUSE_CLICKED, 0.0, 0.0, 0.0, 0.0, MouseButton.PRIMARY, 2,
            false, control, false, false, true, false, false, true, false, false, null))

    /**
     * The text is set directly and only the key press is fired, since that press is what commits
     * or cancels the edit.
     */
    private fun type(field: TextField, text: String, key: KeyCode) {
        field.text = text
        field.fireEvent(KeyEvent(KeyEvent.KEY_PRESSED, "", "", key, false, false, false, false))
    }

    @Test
    fun `a Ctrl double click renames a unit of the project tree, Enter keeps the name and Escape drops it`() {
        startFx()
        val project = Project("te_shop", "PostgreSQL")
        val table = project.createSchema("public").createTable("te_orders")
        // The window is shown so the tree lays out cells that lookupAll can find.
        val workspace = fx { Workspace2(Stage(), project).also { (it.window as Stage).show() } }
        try {
            // On the FX thread: the cell that shows the table, its folder opened.
            fun cell(): TreeTableCell<*, *> {
                val tree = workspace.getUnitTree().getTree()
                // Opens the schema folders under the root so the table's row exists.
                tree.root.children.flatMap { it.children }.forEach { it.isExpanded = true }
                tree.layout()
                // Matches by identity on the table object; first throws while the row isn't drawn,
                // which waitFor below turns into a retry.
                return tree.lookupAll(".tree-table-cell").map { it as TreeTableCell<*, *> }.first { it.item === table }
            }
            fun texts() = workspace.getUnitTree().getTree().lookupAll(".tree-table-cell").map { (it as TreeTableCell<*, *>).text }
            waitFor("the tree shows the table") { runCatching { cell() }.isSuccess }
            fx { doubleClick(cell(), false) }
            // Without Ctrl the cell gets no TextField graphic.
            assertNull(fx { cell().graphic as? TextField }, "a plain double click edits nothing")
            fx { doubleClick(cell(), true); type(cell().graphic as TextField, "te_invoices", KeyCode.ENTER) }
            // Enter writes the name at once; the tree's text follows later, hence the wait below.
            assertEquals("te_invoices", table.name)
            waitFor("the tree shows the new name") { "te_invoices" in texts() }
            fx { doubleClick(cell(), true); type(cell().graphic as TextField, "te_other", KeyCode.ESCAPE) }
            assertEquals("te_invoices", table.name)
            // After Escape the tree still shows the committed name.
            fx { texts() }.let { assertTrue(it.contains("te_invoices"), it.toString()) }
        } finally {
            fx { workspace.window.hide() }
        }
    }

    @Test
    fun `a double click in the compare tree renames the project's unit on Enter or on leaving the field, Escape and a unit only in the database leave it`() {
        startFx()
        val integer = DbmsTypes.forDbms("PostgreSQL").getType("integer")
        val model = Project("te_shop", "PostgreSQL")
        model.createSchema("public").createTable("te_orders").createColumn("id", integer)
        val database = Project("te_db", "PostgreSQL")
        database.createSchema("public").createTable("te_notes")
        val panel = fx {
            // te_orders exists only in the project and te_notes only in the database, so the
            // compare tree holds one of each.
            DiffPanel(Workspace2(Stage(), model), null, SyncPair(model, database), true, ItemKind.script, title = "te", modal = true)
                .also { Platform.runLater { it.showDialog() } }
        }
        // On the FX thread: the name cell whose text holds the name.
        fun cell(name: String): TreeNodeEditor {
            panel.treeTable.layout()
            // Name cells are TreeNodeEditor instances whose item is text, matched by containing
            // the name.
            return panel.dialogPane.lookupAll(".tree-table-cell").filterIsInstance<TreeNodeEditor>().first { it.item?.contains(name) == true }
        }
        try {
            waitFor("the compare tree shows") { runCatching { cell("te_orders") }.isSuccess }
            // Escape after typing leaves the table named te_orders.
            fx { doubleClick(cell("te_orders"), false); type(cell("te_orders").graphic as TextField, "te_other", KeyCode.ESCAPE) }
            assertEquals("te_orders", model.getSchema("public")!!.tables.single().name)
            fx { doubleClick(cell("te_orders"), false); type(cell("te_orders").graphic as TextField, "te_invoices", KeyCode.ENTER) }
            assertEquals("te_invoices", model.getSchema("public")!!.tables.single().name)
            assertEquals(true, fx { cell("te_invoices").text.contains("te_invoices") })
            fx { doubleClick(cell("te_invoices"), false); (cell("te_invoices").graphic as TextField).text = "te_left" }
            // Moving focus to the tree table takes it from the field, which commits the typed
            // text.
            fx { panel.treeTable.requestFocus() }
            assertEquals("te_left", model.getSchema("public")!!.tables.single().name, "leaving the field commits")
            fx { doubleClick(cell("te_notes"), false) }
            // te_notes has no project unit, so a double click opens no field.
            assertNull(fx { cell("te_notes").graphic as? TextField }, "a unit only in the database has no project name to edit")
        } finally {
            fx { panel.dialogPane.scene.window.hide() }
        }
    }
}
