/*
 * Runs one query returning a number, a JSON object as text and a digit string, shows the first row
 * through showPlan and reads both tabs back. The first tab is a tree, the second an editor holding
 * the row as JSON.
 */
package unnamed

import javafx.scene.control.TabPane
import javafx.scene.control.TreeView
import org.junit.jupiter.api.Assertions.assertEquals
import org.junit.jupiter.api.Assertions.assertTrue
import org.junit.jupiter.api.Test

/** Needs the PostgreSQL of .ci/databases.sh (PG_TEST_PORT). */
class ResultTabsTest {

    @Test
    fun rowShowsAsTreeAndJson() {
        val connector = testConnector("PostgreSQL", "PG_TEST_PORT", "test")
        val result = QueryResult()
        connector.startEnvoy("Plan").use { it.executeQuery("SELECT 42 AS id, '{\"steps\":[\"scan\",\"sort\"]}' AS plan, '17' AS label", result) }
        startFx()
        val (tree, json) = fx {
            val tabs = ResultTabs()
            tabs.showPlan(result, result.rows[0] as PropertyStore)
            val tree = tabs.tabs[0].content as TreeView<*>
            tree.root.children.map { it.value.toString() + it.children.map { c -> c.value } } to (tabs.tabs[1].content as CodeEditor).getText()
        }
        // Each entry prints as its value plus its children's values: scalars get an empty list,
        // and the plan shows one child, its two-element steps array.
        assertEquals(listOf("id: 42[]", "plan[steps [2]]", "label: 17[]"), tree)
        // the JSON text nests the plan's object and keeps the scalar string a string
        assertTrue(json.replace(Regex("\\s"), "") == "{\"id\":42,\"plan\":{\"steps\":[\"scan\",\"sort\"]},\"label\":\"17\"}", json)
    }
}
