/*
 * Exercises the record browser (RecordPanel) of a project window connected to a real database:
 * paging, header sort and filters, cell edits and their save, inserts, deletes, undo, foreign-key
 * navigation, CSV export, the toolbar menu and the columns list. connect creates browse_items with
 * 1200 rows and browse_parts referencing it, imports the schema into a new project and shows a
 * Workspace2; open finds the table in the unit tree, runs Browse Data and waits for the rows. UI
 * work runs inside fx while the test thread waits and polls, and query checks the database through
 * its own envoy. cleanUp hides every window opened and drops the tables, and the browse schema as
 * well.
 */
package unnamed

import com.alravia.dbschema.schema.Connector
import com.alravia.dbschema.schema.ConnectorManager
import com.alravia.dbschema.schema.Project
import javafx.geometry.Orientation
import javafx.scene.control.ScrollBar
import javafx.stage.Stage
import org.junit.jupiter.api.AfterEach
import org.junit.jupiter.api.Assertions.assertEquals
import org.junit.jupiter.api.Assertions.assertTrue
import org.junit.jupiter.api.Assumptions.assumeTrue
import org.junit.jupiter.api.Test
import java.io.File

/**
 * The data browser of a connected project window, on the PostgreSQL and MariaDB of .ci/databases.sh
 * (PG_TEST_PORT, MARIADB_TEST_PORT); runs under Xvfb.
 */
class BrowseTest {
    /**
     * Every workspace connect showed, hidden again in cleanUp.
     */
    private val windows = mutableListOf<Workspace2>()
    /**
     * Set by connect; while null, cleanUp drops nothing.
     */
    private var connector: Connector? = null
    /** The schema of the test's tables: PostgreSQL's own, so that other tests refreshing public don't meet them. */
    private var schema = ""

    private fun connect(dbId: String, portVariable: String, schema: String): Workspace2 {
        val port = System.getenv(portVariable)
        // The test is skipped, not failed, when the port variable is not set.
        assumeTrue(port != null, "$portVariable is not set")
        startFx()
        val connector = ConnectorManager.createConnector("browse", dbId, null, null, null, "127.0.0.1", port!!.toInt(), "shop", "tester", false)
            .also { it.password = "tester-pw"; connector = it }
        this.schema = schema
        // Only PostgreSQL gets a schema created; the MariaDB test passes shop, the database it
        // connects to.
        if (dbId == "PostgreSQL") sql("CREATE SCHEMA IF NOT EXISTS $schema")
        // browse_parts is dropped first, because its foreign key references browse_items.
        sql("DROP TABLE IF EXISTS $schema.browse_parts", "DROP TABLE IF EXISTS $schema.browse_items",
            "CREATE TABLE $schema.browse_items (id INT PRIMARY KEY, name VARCHAR(40), qty INT)",
            "CREATE TABLE $schema.browse_parts (id INT PRIMARY KEY, item_id INT REFERENCES $schema.browse_items(id), label VARCHAR(40))")
        // One batch of 1200 rows: id i, name "item i", qty i mod 7, e.g. id 2 gets qty 2.
        connector.startEnvoy("Fill").use { envoy ->
            envoy.prepare("INSERT INTO $schema.browse_items VALUES (?, ?, ?)").use { ps ->
                for (i in 1..1200) { ps.setInt(1, i); ps.setString(2, "item $i"); ps.setInt(3, i % 7); ps.addBatch() }
                ps.executeBatch()
            }
        }
        // Items 2 and 3 have parts: item 2 has bolt and nut, item 3 has gear.
        sql("INSERT INTO $schema.browse_parts VALUES (1, 2, 'bolt'), (2, 2, 'nut'), (3, 3, 'gear')")
        val project = Project("shop", dbId)
        connector.startEnvoy("Import").use { BaseSchemaImporter(dbId).importSchemas(ProgressMonitor(project, it), listOf(schema)) }
        return fx { Workspace2(Stage(), project).also { it.connector = connector; (it.window as Stage).show(); windows.add(it) } }
    }

    private fun sql(vararg statements: String) =
        connector!!.startEnvoy("Browse test").use { e -> statements.forEach { s -> e.connection.createStatement().use { it.execute(s) } } }

    /**
     * Each row becomes a plain list, so a result compares by equality, e.g. [["renamed"]].
     */
    private fun query(sql: String): List<List<Any?>> = connector!!.startEnvoy("Check").use { e ->
        QueryResult().also { e.executeQuery(sql, it) }.rows.map { it.toList() }
    }

    @AfterEach
    fun cleanUp() {
        windows.forEach { w -> fx { w.window.hide() } }
        if (connector != null) sql("DROP TABLE IF EXISTS $schema.browse_parts", "DROP TABLE IF EXISTS $schema.browse_items")
        // Only the PostgreSQL tests create the browse schema.
        if (schema == "browse") sql("DROP SCHEMA IF EXISTS browse")
    }

    /** Opens the table's data as the tree's Browse Data does, and waits for its rows. */
    private fun open(workspace: Workspace2, name: String): RecordPanel {
        val panel = fx {
            val tree = workspace.getUnitTree().getTree()
            // Expands every tree item level by level until a level has no children, then takes the
            // first TableEntity with the name.
            val item = generateSequence(listOf(tree.root)) { level -> level.flatMap { it.children.onEach { c -> c.isExpanded = true } }.takeIf { it.isNotEmpty() } }
                .flatten().first { it.value is TableEntity && it.value.name == name }
            // Only this item is selected, so browseData opens this table.
            tree.selectionModel.clearSelection()
            tree.selectionModel.select(item)
            workspace.browseData()
            // The last RecordPanel of the layout is taken as the one just opened.
            workspace.getLayout().findNodes(RecordPanel::class.java).last()
        }
        waitLoaded(panel)
        return panel
    }

    private fun waitLoaded(panel: RecordPanel) {
        val end = System.currentTimeMillis() + 20_000
        // Reads the loader state on the FX thread every 50 ms and fails after 20 s.
        while (fx { panel.getRecordModel().getLoader().getState() != LoadState.DONE }) {
            assertTrue(System.currentTimeMillis() < end, "the rows don't load")
            Thread.sleep(50)
        }
        fx {}
    }

    /**
     * The first DbTableColumn whose column definition has the name; a rebuild of the columns gives
     * a new one, so callers look it up again.
     */
    private fun RecordPanel.column(name: String) = getTableView().columns.filterIsInstance<DbTableColumn>().first { it.columnDef.name == name }

    /** Starts the edit of column [name] in [row] and waits for the cell's editor, the one [selector] node of the table. */
    private fun RecordPanel.editor(row: Int, name: String, selector: String): javafx.scene.Node {
        // An edit begun on a column that a late rebuild of the columns took away is begun again.
        waitFor("the cell's editor shows") {
            with(getTableView()) { if (editingCell?.tableColumn !== column(name)) edit(row, column(name) as javafx.scene.control.TableColumn<Any?, *>) }
            // The wait ends once exactly one node matching the selector is in the table.
            getTableView().lookupAll(selector).size == 1
        }
        return fx { getTableView().lookup(selector) }
    }

    /**
     * Reads the row's value through the current column's definition.
     */
    private fun RecordPanel.cell(row: Int, name: String): Any? = fx { (getTableView().items[row] as PropertyStore)[column(name).columnDef] }

    @Test
    fun tableOpensInPagesAndTheNextPageLoadsOnScroll() {
        val panel = open(connect("PostgreSQL", "PG_TEST_PORT", "browse"), "browse_items")
        // The first page holds 500 of the 1200 rows.
        assertEquals(500, fx { panel.getTableView().items.size })
        fun bar() = panel.getTableView().lookupAll(".scroll-bar").filterIsInstance<ScrollBar>().firstOrNull { it.orientation == Orientation.VERTICAL }
        waitFor("the scroll bar shows") { bar() != null }
        // Scrolls to the last loaded row and moves the vertical bar to its end, which loads the
        // next page.
        fx { panel.getTableView().scrollTo(499); bar()!!.apply { value = max } }
        waitFor("the next page loads") { panel.getTableView().items.size == 1000 }
        // Row 999 of the two pages holds id 1000.
        assertEquals(1000, fx { (panel.getTableView().items[999] as PropertyStore)[panel.getTableView().model.result().properties[0]] })
    }

    @Test
    fun headerSortsAndFilters() {
        val panel = open(connect("PostgreSQL", "PG_TEST_PORT", "browse"), "browse_items")
        val id = fx { panel.column("id") }
        // the header's popup sorts descending, then filters by a value and by a pattern
        // the popup opens under the column's header once that is on screen (a late rebuild of the columns makes a new one)
        waitFor("the column's header shows") {
            val column = panel.column("id")
            // A null graphic counts as shown; otherwise the graphic needs screen bounds before
            // openEditor is called, which opens the header's ComboPopup.
            column.graphic.let { it == null || it.localToScreen(it.boundsInLocal) != null }.also { shows -> if (shows) panel.getTableView().openEditor(column) }
        }
        fx { (javafx.stage.Window.getWindows().filterIsInstance<ComboPopup>().single().scene.root.lookupAll(".button").first { (it as javafx.scene.control.Button).text == "Descending" } as javafx.scene.control.Button).fire() }
        waitLoaded(panel)
        // Sorted descending, the first of the 1200 ids is 1200.
        assertEquals(1200, panel.cell(0, "id"))
        // Filters id by the value 7, which leaves one row.
        fx { panel.getTableView().lookup(id.columnDef.attribute()!!, "7") }
        waitFor("the filter applies") { panel.getTableView().items.size == 1 }
        assertEquals("item 7", panel.cell(0, "name"))
        fx {
            // id's filter comes off before name is filtered by the pattern.
            panel.getTableView().removeFilter(id.columnDef.attribute()!!, "")
            panel.getTableView().lookup(panel.column("name").columnDef.attribute()!!, "item 11%")
        }
        // item 11, 110..119, 1100..1199
        waitFor("the pattern applies") { panel.getTableView().items.size == 111 }
        // The descending sort set from the header stays through the filter changes and reads back
        // as -1.
        assertEquals(-1, fx { panel.getTableView().model.sortOrder(id.columnDef.attribute()!!) })
        // Remove All Filters takes the filter icon off the header
        fx { panel.removeAllFilters() }
        // The header's label loses its color-green style class once no filter is left.
        assertEquals(false, fx { (panel.column("name").graphic as javafx.scene.control.Label).styleClass.contains("color-green") })
    }

    private fun editSaveAndKeepInvalid(workspace: Workspace2) {
        val panel = open(workspace, "browse_items")
        val qty = fx { panel.column("qty") }
        val cell = panel.editor(0, "name", ".text-field") as javafx.scene.control.TextField
        fx {
            cell.text = "renamed"
            // Commits the text into the cell, then saves.
            CellEditor.commit(cell.parent as CellEditor, cell, String::class.java)
            panel.saveChanges()
        }
        // The edited cells empty once the update is written.
        waitFor("the update is written") { panel.data().editedCells().isEmpty() }
        assertEquals(listOf(listOf<Any?>("renamed")), query("SELECT name FROM $schema.browse_items WHERE id = 1"))
        // text in an integer column: the database refuses, the edit stays to correct or undo
        fx { panel.data().edit(panel.getTableView().items[1] as PropertyStore, qty.columnDef, "many"); panel.saveChanges() }
        // The refusal is shown in a dialog whose content text quotes the value.
        waitFor("the database's message shows") { javafx.stage.Window.getWindows().any { w -> (w.scene?.root as? javafx.scene.control.DialogPane)?.contentText?.contains("many") == true } }
        // The refused edit stays, the cell still shows the text, and the row keeps qty 2, since
        // the fill set qty to id mod 7.
        assertEquals(1, fx { panel.data().editedCells().size })
        assertEquals("many", panel.cell(1, "qty"))
        assertEquals(listOf(listOf<Any?>(2)), query("SELECT qty FROM $schema.browse_items WHERE id = 2"))
    }

    @Test
    fun editedCellIsSavedWithParametersAndAnInvalidValueStaysEdited() =
        editSaveAndKeepInvalid(connect("PostgreSQL", "PG_TEST_PORT", "browse"))

    @Test
    fun enterLeavesTheFocusInTheGridWhereCtrlSSaves() {
        val panel = open(connect("PostgreSQL", "PG_TEST_PORT", "browse"), "browse_items")
        val field = panel.editor(0, "name", ".text-field") as javafx.scene.control.TextField
        fx {
            field.text = "keyed"
            javafx.event.Event.fireEvent(field, javafx.scene.input.KeyEvent(javafx.scene.input.KeyEvent.KEY_PRESSED, "", "", javafx.scene.input.KeyCode.ENTER, false, false, false, false))
        }
        // Enter commits the edit and leaves the focus on the grid itself.
        assertEquals(panel.getTableView(), fx { panel.scene.focusOwner })
        // Ctrl+S (the control flag of the KeyEvent) fired at the focused grid saves the edit.
        fx { javafx.event.Event.fireEvent(panel.scene.focusOwner, javafx.scene.input.KeyEvent(javafx.scene.input.KeyEvent.KEY_PRESSED, "", "", javafx.scene.input.KeyCode.S, false, true, false, false)) }
        waitFor("the row is written") { query("SELECT name FROM $schema.browse_items WHERE id = 1") == listOf(listOf<Any?>("keyed")) }
    }

    @Test
    fun editOnMariaDb() = editSaveAndKeepInvalid(connect("MariaDb", "MARIADB_TEST_PORT", "shop"))

    @Test
    fun rowIsInsertedRowsAreDeletedAndAnUnsavedEditUndone() {
        val panel = open(connect("PostgreSQL", "PG_TEST_PORT", "browse"), "browse_items")
        // insertRecord selects the new row, which is read back as the selected item.
        val row = fx { panel.insertRecord(); panel.getTableView().selectionModel.selectedItem as PropertyStore }
        fx {
            panel.data().edit(row, panel.column("id").columnDef, "5000")
            panel.data().edit(row, panel.column("name").columnDef, "new")
            panel.saveChanges()
        }
        // The inserted rows empty once the insert is written.
        waitFor("the row is inserted") { panel.data().insertedRows().isEmpty() }
        assertEquals(listOf(listOf<Any?>("new")), query("SELECT name FROM $schema.browse_items WHERE id = 5000"))
        fx {
            // the saved new row shows first, the rows read after it
            panel.data().edit(panel.getTableView().items[1] as PropertyStore, panel.column("name").columnDef, "changed")
            // undo reverts the unsaved edit, so row 1 shows item 1 again with no edited cells.
            panel.undo()
        }
        assertEquals("item 1", panel.cell(1, "name"))
        assertTrue(fx { panel.data().editedCells().isEmpty() })
        fx {
            panel.getTableView().selectionModel.clearSelection()
            // the saved new row and item 1 (item 2 has parts, the database would refuse it)
            panel.getTableView().selectionModel.selectRange(0, 2)
            panel.data().remove(panel.data().selectedRecords())
            panel.saveChanges()
        }
        waitFor("the rows are deleted") { panel.data().removedRecords().isEmpty() }
        waitLoaded(panel)
        // 1200 filled plus 1 inserted minus 2 deleted leaves 1199, none with id 1 or 5000;
        // count(*) comes back as Long.
        assertEquals(listOf(listOf<Any?>(1199L, 0L)), query("SELECT count(*), count(*) FILTER (WHERE id IN (1, 5000)) FROM $schema.browse_items"))
    }

    @Test
    fun foreignKeyOpensTheReferencingRows() {
        val workspace = connect("PostgreSQL", "PG_TEST_PORT", "browse")
        val panel = open(workspace, "browse_items")
        // Row 1 is item 2, and join opens the browse_parts rows referencing it.
        fx { panel.getTableView().selectionModel.clearAndSelect(1); panel.join() }
        val parts = fx { workspace.getLayout().findNodes(RecordPanel::class.java).last() }
        waitLoaded(parts)
        // The parts of item 2, in order: bolt and nut.
        assertEquals(listOf("bolt", "nut"), fx { parts.getTableView().items.map { (it as PropertyStore)[parts.column("label").columnDef] } })
    }

    @Test
    fun gridSavesItsRowsAsCsv() {
        val panel = open(connect("PostgreSQL", "PG_TEST_PORT", "browse"), "browse_items")
        fx { panel.getTableView().lookup(panel.column("id").columnDef.attribute()!!, "3") }
        waitFor("the filter applies") { panel.getTableView().items.size == 1 }
        val comma = File.createTempFile("browse", ".csv")
        val tab = File.createTempFile("browse", ".txt")
        fx {
            // The same single filtered row is exported twice, once comma-separated and once
            // tab-separated.
            TableActionContext(panel).submit(ExportRequest(ExportFormat.CSV_COMMA, comma))
            TableActionContext(panel).submit(ExportRequest(ExportFormat.CSV_TAB, tab))
        }
        // Carriage returns are removed, so the check holds for either line separator.
        assertEquals("id,name,qty\n3,item 3,3\n", comma.readText().replace("\r", ""))
        assertEquals("id\tname\tqty\n3\titem 3\t3\n", tab.readText().replace("\r", ""))
        comma.delete(); tab.delete()
    }

    @Test
    fun toolbarRightClickShowsTheBrowseMenu() {
        val panel = open(connect("PostgreSQL", "PG_TEST_PORT", "browse"), "browse_items")
        fx {
            val bar = panel.top
            val at = bar.localToScreen(10.0, 10.0)
            // A context-menu request at (10, 10) on the panel's top bar, with that point's screen
            // coordinates.
            javafx.event.Event.fireEvent(bar, javafx.scene.input.ContextMenuEvent(javafx.scene.input.ContextMenuEvent.CONTEXT_MENU_REQUESTED,
                10.0, 10.0, at.x, at.y, false, null))
        }
        // The last showing context menu with items is the one just opened.
        val menu = fx { javafx.stage.Window.getWindows().filterIsInstance<javafx.scene.control.ContextMenu>().last { it.isShowing && it.items.isNotEmpty() } }
        // Each menu name appears as its bundle text, and each separator entry as an item with no
        // text.
        assertEquals(RecordPanel.getMenuNames().map { if (it == "separator") "" else panel.bundle().text(it) },
            fx { menu.items.map { it.text.orEmpty() } })
        fx { menu.items.first().fire() }
        // waitLoaded lets any load started by the first item finish before the menus are hidden.
        waitLoaded(panel)
        fx { javafx.stage.Window.getWindows().filterIsInstance<javafx.scene.control.ContextMenu>().forEach { it.hide() } }
    }

    @Test
    fun columnsListHidesAColumnByItsCheckBox() {
        val panel = open(connect("PostgreSQL", "PG_TEST_PORT", "browse"), "browse_items")
        fx { panel.chooseColumns() }
        val list = fx {
            val menu = javafx.stage.Window.getWindows().filterIsInstance<javafx.scene.control.ContextMenu>().last { it.isShowing }
            (menu.items.single() as javafx.scene.control.CustomMenuItem).content as javafx.scene.control.ListView<*>
        }
        fun box() = list.lookupAll(".check-box").map { it as javafx.scene.control.CheckBox }.firstOrNull { it.text == "qty" }
        waitFor("the list shows its columns") { box() != null }
        // Unchecking qty hides that column and leaves name visible.
        fx { box()!!.fire() }
        assertEquals(false, fx { panel.column("qty").isVisible })
        assertEquals(true, fx { panel.column("name").isVisible })
        fx { javafx.stage.Window.getWindows().filterIsInstance<javafx.scene.control.ContextMenu>().forEach { it.hide() } }
    }

    @Test
    fun trueFalseColumnEditsInAChoiceAndEscapeInItsListCancels() {
        val port = System.getenv("PG_TEST_PORT")
        assumeTrue(port != null, "PG_TEST_PORT is not set")
        // br_flags is made on a separate connector before connect, so the import below picks it
        // up.
        ConnectorManager.createConnector("browse", "PostgreSQL", null, null, null, "127.0.0.1", port!!.toInt(), "shop", "tester", false)
            .also { it.password = "tester-pw" }.startEnvoy("Flags").use { e ->
                listOf("CREATE SCHEMA IF NOT EXISTS browse", "DROP TABLE IF EXISTS browse.br_flags",
                    "CREATE TABLE browse.br_flags (id INT PRIMARY KEY, done BOOLEAN NOT NULL)", "INSERT INTO browse.br_flags VALUES (1, false)")
                    .forEach { s -> e.connection.createStatement().use { it.execute(s) } }
            }
        // finally drops br_flags even when an assertion fails, since cleanUp drops only the two
        // browse tables.
        try {
            val panel = open(connect("PostgreSQL", "PG_TEST_PORT", "browse"), "br_flags")
            val combo = panel.editor(0, "done", ".combo-box") as javafx.scene.control.ComboBox<*>
            // A BOOLEAN column edits in a combo box whose items are the texts true and false.
            assertEquals(listOf("true", "false"), fx { combo.items.toList() })
            fx {
                (combo as javafx.scene.control.ComboBox<Any?>).value = "true"
                javafx.event.Event.fireEvent(combo, javafx.scene.input.KeyEvent(javafx.scene.input.KeyEvent.KEY_PRESSED, "", "", javafx.scene.input.KeyCode.ENTER, false, false, false, false))
            }
            // After Enter the cell holds the Boolean true, not the text.
            assertEquals(true, panel.cell(0, "done"))
            fx { panel.saveChanges() }
            waitFor("the row is written") { query("SELECT done FROM browse.br_flags") == listOf(listOf<Any?>(true)) }
            val choice = panel.editor(0, "done", ".combo-box") as javafx.scene.control.ComboBox<*>
            fx { choice.show() }
            // The combo's list cells are reached through the popup content of its
            // ComboBoxListViewSkin.
            fun cells() = (choice.skin as javafx.scene.control.skin.ComboBoxListViewSkin<*>).popupContent.lookupAll(".list-cell")
            waitFor("the list shows its choices") { cells().isNotEmpty() }
            fx {
                val cell = cells().first()
                javafx.event.Event.fireEvent(cell, javafx.scene.input.KeyEvent(javafx.scene.input.KeyEvent.KEY_PRESSED, "", "", javafx.scene.input.KeyCode.ESCAPE, false, false, false, false))
            }
            // Escape on a cell of the open list ends the edit, leaving no editing cell.
            assertEquals(null, fx { panel.getTableView().editingCell })
        } finally {
            sql("DROP TABLE IF EXISTS browse.br_flags")
        }
    }

    @Test
    fun dateColumnEditsInADatePickerFromTheTypedText() {
        val port = System.getenv("PG_TEST_PORT")
        assumeTrue(port != null, "PG_TEST_PORT is not set")
        ConnectorManager.createConnector("browse", "PostgreSQL", null, null, null, "127.0.0.1", port!!.toInt(), "shop", "tester", false)
            .also { it.password = "tester-pw" }.startEnvoy("Dates").use { e ->
                listOf("CREATE SCHEMA IF NOT EXISTS browse", "DROP TABLE IF EXISTS browse.br_dates",
                    "CREATE TABLE browse.br_dates (id INT PRIMARY KEY, due DATE)", "INSERT INTO browse.br_dates VALUES (1, DATE '2020-01-01')")
                    .forEach { s -> e.connection.createStatement().use { it.execute(s) } }
            }
        try {
            val panel = open(connect("PostgreSQL", "PG_TEST_PORT", "browse"), "br_dates")
            // A DATE column edits in a date picker whose value starts at the stored date.
            val picker = panel.editor(0, "due", ".date-picker") as FocusableControl
            assertEquals(java.time.LocalDate.of(2020, 1, 1), fx { picker.value })
            fx {
                // Typing into the editor and releasing a key sets the picker's value from the text
                // before Enter is pressed.
                picker.editor.text = "2024-02-29"
                javafx.event.Event.fireEvent(picker.editor, javafx.scene.input.KeyEvent(javafx.scene.input.KeyEvent.KEY_RELEASED, "", "", javafx.scene.input.KeyCode.DIGIT9, false, false, false, false))
            }
            assertEquals(java.time.LocalDate.of(2024, 2, 29), fx { picker.value })
            fx { javafx.event.Event.fireEvent(picker, javafx.scene.input.KeyEvent(javafx.scene.input.KeyEvent.KEY_PRESSED, "", "", javafx.scene.input.KeyCode.ENTER, false, false, false, false)) }
            // After Enter the cell holds a java.sql.Date of the typed day, which the save then
            // writes.
            assertEquals(java.sql.Date.valueOf("2024-02-29"), panel.cell(0, "due"))
            fx { panel.saveChanges() }
            waitFor("the row is written") { query("SELECT due FROM browse.br_dates") == listOf(listOf<Any?>(java.sql.Date.valueOf("2024-02-29"))) }
        } finally {
            // The table comes off even when an assertion fails.
            sql("DROP TABLE IF EXISTS browse.br_dates")
        }
    }
}
