/*
 * Drives the Search Data dialog through its own controls against PostgreSQL and MariaDB. It
 * creates three results_ tables in the server's default schema, imports only those, opens the
 * dialog from the workspace and searches several words. It reads the match count per table from
 * the #searchTables list and the outcome from the status label. The local search helper types the
 * word, fires Search and polls until the dialog's first button is enabled again. All waits share
 * one 30-second deadline, and the tables are dropped even when the import or a check fails.
 */
package unnamed

import com.alravia.dbschema.schema.Project
import javafx.application.Platform
import javafx.scene.control.Button
import javafx.scene.control.CheckBox
import javafx.scene.control.DialogPane
import javafx.scene.control.Label
import javafx.scene.control.ListView
import javafx.scene.control.TextField
import javafx.stage.Stage
import javafx.stage.Window
import org.junit.jupiter.api.Assertions.assertEquals
import org.junit.jupiter.api.Assertions.assertTrue
import org.junit.jupiter.params.ParameterizedTest
import org.junit.jupiter.params.provider.CsvSource

/** Needs the servers of .ci/databases.sh (PG_TEST_PORT, MARIADB_TEST_PORT); runs under Xvfb. */
class DataSearchTest {

    @ParameterizedTest
    @CsvSource("PostgreSQL, PG_TEST_PORT, public", "MariaDb, MARIADB_TEST_PORT, shop")
    fun searchingAWordListsTheTablesAndRowsWhereItOccurs(dbms: String, portVariable: String, schemaName: String) {
        startFx()
        val connector = testConnector(dbms, portVariable, "test")
        // zebrafish is in two people rows and one notes row, in mixed case. okapi is only in the
        // text column and 4242 only in the int column, which the later checks show are skipped
        // until their boxes are ticked.
        val setup = listOf(
            "create table results_people (id int primary key, name varchar(40), age int)",
            "insert into results_people values (1, 'Ann Zebrafish', 30), (2, 'Bob', 40), (3, 'zebrafish fan', 50)",
            "create table results_notes (id int primary key, note varchar(100))",
            "insert into results_notes values (1, 'saw a ZEBRAFISH today'), (2, 'nothing')",
            "create table results_memos (id int primary key, memo text, code int)",
            "insert into results_memos values (1, 'an okapi in a long text', 4242)")
        connector.connect().use { c -> setup.forEach { c.createStatement().execute(it) } }
        val project = Project("shop", dbms)
        val workspace = try {
            connector.startEnvoy("Import").use { BaseSchemaImporter(dbms).importSchemas(ProgressMonitor(project, it), listOf(schemaName)) }
            // Only the results_ tables are kept, so other tables already in the test schema take
            // no part in the search.
            project.getSchema(schemaName)!!.getTables().retainAll { it.name.startsWith("results_") }
            fx { ProjectOpener(project).open(null, false).also { it.connector = connector } }
        } catch (e: Throwable) {
            dropTables(connector); throw e
        }
        try {
            Platform.runLater { workspace.searchData() }
            val end = System.currentTimeMillis() + 30_000
            var pane: DialogPane? = null
            while (pane == null) {
                assertTrue(System.currentTimeMillis() < end, "no search dialog")
                Thread.sleep(50)
                pane = fx { Window.getWindows().filter { (it as? Stage)?.title == "Search Data" }.firstNotNullOfOrNull { it.scene?.root as? DialogPane } }
            }
            val list = fx { pane.lookup("#searchTables") as ListView<*> }
            fun search(word: String): String {
                fx {
                    (pane.lookup(".text-field") as TextField).text = word
                    pane.buttonTypes.map { pane.lookupButton(it) as Button }.first { it.text == "Search" }.fire()
                }
                // The pause gives Search time to take effect before the loop starts waiting for
                // the first button to be enabled.
                Thread.sleep(200)
                while (fx { (pane.lookupButton(pane.buttonTypes.first()) as Button).isDisable }) {
                    assertTrue(System.currentTimeMillis() < end, "the search does not end")
                    Thread.sleep(50)
                }
                // The status label is told apart from the dialog's other labels because it
                // contains found or starts with Search.
                return fx { pane.lookupAll(".label").filterIsInstance<Label>().first { it.text.orEmpty().contains("found") || it.text.orEmpty().startsWith("Search") }.text }
            }
            search("zebrafish")
            val found = fx { list.items.map { it as SearchTableSummary }.associate { it.qualifiedTableName to it.matchCount } }
            // Matches are counted per row. Ann Zebrafish and zebrafish fan give 2 for
            // results_people and ZEBRAFISH gives 1 for results_notes, so case is ignored.
            assertEquals(mapOf("$schemaName.results_people" to 2, "$schemaName.results_notes" to 1), found, fx { list.items.toString() })
            // long text and number columns are searched when their boxes are ticked
            assertEquals("'okapi' was found in no table of $schemaName.", search("okapi"))
            fun tick(box: String) = fx { pane.lookupAll(".check-box").filterIsInstance<CheckBox>().first { it.text == box }.isSelected = true }
            // The box stays ticked, so every later search also covers long text columns.
            tick("Long text and binary columns")
            search("okapi")
            assertEquals(listOf("$schemaName.results_memos"), fx { list.items.map { (it as SearchTableSummary).qualifiedTableName } })
            assertEquals("'4242' was found in no table of $schemaName.", search("4242"))
            tick("Number columns")
            search("4242")
            assertEquals(listOf("$schemaName.results_memos"), fx { list.items.map { (it as SearchTableSummary).qualifiedTableName } })
            // The first column of each row in the memos result is read to show that the matched
            // rows came back, not only a count.
            val rows = fx { (list.items.first() as SearchTableSummary).tableResult.result.rows.map { it[0].toString() } }
            assertTrue(rows.isNotEmpty())

            // A word found nowhere empties the list the previous search left.
            assertEquals("'quokka' was found in no table of $schemaName.", search("quokka"))
            assertTrue(fx { list.items.isEmpty() })
            fx { (pane.scene.window as Stage).close() }
        } finally {
            dropTables(connector)
            fx { workspace.window.hide() }
        }
    }

    /**
     * drop table if exists lets this run after a partial setup or a failed import.
     */
    private fun dropTables(connector: com.alravia.dbschema.schema.Connector) =
        connector.connect().use { c -> listOf("results_people", "results_notes", "results_memos").forEach { c.createStatement().execute("drop table if exists $it") } }
}
