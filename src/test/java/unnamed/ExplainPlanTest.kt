/*
 * Runs an explain plan against a live PostgreSQL or MariaDB database from a project window's SQL
 * editor, then checks the plan tree and the message log that the plan view shows. Every UI call
 * goes through fx, which runs the block on the FX thread and blocks the test thread until it
 * returns. Between those calls the test thread polls the editor's idle flag. The nested explain
 * helper sets the SQL, starts the plan, waits until the editor is idle and returns the newest
 * ExplainPlanView in the layout, so the three explains run strictly one after another.
 */
package unnamed

import com.alravia.dbschema.schema.Project
import javafx.scene.control.TreeItem
import javafx.scene.control.TreeTableView
import org.junit.jupiter.api.Assertions.assertEquals
import org.junit.jupiter.api.Assertions.assertTrue
import org.junit.jupiter.params.ParameterizedTest
import org.junit.jupiter.params.provider.CsvSource

/** Needs the servers of .ci/databases.sh (PG_TEST_PORT, MARIADB_TEST_PORT); runs under Xvfb. */
class ExplainPlanTest {

    @ParameterizedTest
    @CsvSource("PostgreSQL, PG_TEST_PORT", "MariaDb, MARIADB_TEST_PORT")
    fun explainPlanOfAJoinShowsThePlanTreeAndAnErrorInTheLog(dbms: String, portVariable: String) {
        startFx()
        val connector = testConnector(dbms, portVariable, "test")
        // The connector is set inside the same FX call, before sqlEditor opens the editor tab that
        // currentTab then returns.
        val workspace = fx { ProjectOpener(Project("shop", dbms)).open(null, false).also { it.connector = connector; it.sqlEditor() } }
        val editor = fx { workspace.currentTab() }
        fun explain(sql: String): ExplainPlanView {
            fx {
                editor.editor().setText(sql)
                editor.explainPlan()
            }
            // Polling fails after 20 seconds, and each check sleeps 50 ms on the test thread so
            // the FX thread stays free to finish the plan.
            val end = System.currentTimeMillis() + 20_000
            while (!fx { editor.idle }) {
                assertTrue(System.currentTimeMillis() < end, "the explain plan stays busy")
                Thread.sleep(50)
            }
            // last() picks this explain's view, since the views of earlier explains can still be
            // in the layout.
            return fx { workspace.getLayout().findNodes(ExplainPlanView::class.java).last() }
        }
        try {
            val view = explain("select c.name, o.amount from customers c join orders o on o.customer_id = c.id")
            val items = fx {
                val root = (view.lookup(".tree-table-view") as TreeTableView<*>).root
                // Walks the tree level by level: each step maps a level to all its children and
                // stops when a level has none, so items holds the root first, then every node
                // breadth-first.
                generateSequence(listOf(root)) { level -> level.flatMap { it.children }.ifEmpty { null } }.flatten().map { it.value as PlanNode }.toList()
            }
            assertTrue(items.size >= 3, items.map { it.operation }.toString())
            val tables = items.mapNotNull { it.objectName }.joinToString()
            assertTrue(tables.contains("customers") && tables.contains("orders"), tables)
            // Every node except the root has a positive step, and at least one node is active.
            assertTrue(items.drop(1).all { it.step > 0 } && items.any { it.isActive })
            assertEquals("Execution Succeed", fx { (view.top as javafx.scene.layout.HBox).children.filterIsInstance<MessageLog>().single().text })

            val failed = explain("select * from no_such_table")
            val log = fx { (failed.top as javafx.scene.layout.HBox).children.filterIsInstance<MessageLog>().single().text }
            assertTrue(log.contains("no_such_table"), log)
            // the failed explain leaves the session usable for the next one
            val again = explain("select c.name from customers c join orders o on o.customer_id = c.id")
            assertEquals("Execution Succeed", fx { (again.top as javafx.scene.layout.HBox).children.filterIsInstance<MessageLog>().single().text })
        } finally {
            fx { workspace.window.hide() }
            editor.queryExecutor?.close()
        }
    }
}
