/*
 * Checks that foreign key lines appear on an open diagram once both tables are on it. This holds
 * whether a table is added from the tree's context menu or the key is created while the diagram is
 * open. Each test builds a fresh in-memory project with two tables, opens it in a Workspace2
 * window, looks the key up in the diagram's routing and hides the window at the end. JavaFX is
 * started once for the class, before any test runs.
 */
package unnamed

import com.alravia.dbschema.dbms.DbmsTypes
import com.alravia.dbschema.schema.Project
import javafx.scene.control.ContextMenu
import javafx.stage.Stage
import org.junit.jupiter.api.Assertions.assertEquals
import org.junit.jupiter.api.Assertions.assertFalse
import org.junit.jupiter.api.Assertions.assertNull
import org.junit.jupiter.api.Assertions.assertTrue
import org.junit.jupiter.api.BeforeAll
import org.junit.jupiter.api.Test

class DepictJoinsTest {

    companion object {
        @BeforeAll
        @JvmStatic
        fun start() = startFx()
    }

    /** customers, and orders with a customer_id column that refers to nothing yet. */
    private fun project(): Project = Project("dp_shop", "PostgreSQL").also { project ->
        val schema = project.createSchema("public")
        // No connection is used; column types come from the PostgreSQL type list.
        val types = DbmsTypes.forDbms("PostgreSQL")
        schema.createTable("dp_customers").createColumn("id", types.getType("integer"))
        schema.createTable("dp_orders").apply {
            createColumn("id", types.getType("integer"))
            createColumn("customer_id", types.getType("integer"))
        }
    }

    /**
     * Builds the context menu the tree would show for the given units and fires the one item whose
     * text is the message for key. single fails the test if no item matches or several do.
     */
    private fun Workspace2.menu(key: String, vararg units: com.alravia.dbschema.diagram.model.TreeUnit) {
        val menu = ContextMenu()
        UnitContextMenu.fill(this, getDiagram(), menu, units.toList())
        menu.items.single { it.text == messages().text(key) }.fire()
    }

    @Test
    fun `a table added to the open diagram from the tree gets its foreign key line at once, a virtual key not counting as a reference`() {
        val project = project()
        val schema = project.getSchema("public")!!
        val orders = schema.getTable("dp_orders")!!
        val customers = schema.getTable("dp_customers")!!
        // The real key goes from orders to customers, so its line needs both tables on the
        // diagram.
        val fk = orders.createRelation("fk_dp_orders", customers).apply { addColumns(orders.columns.getByName("customer_id"), customers.columns.getByName("id")) }
        // a virtual foreign key (as the detection of virtual keys makes) doesn't count as a reference
        customers.createRelation("fk_dp_last_order", orders).apply { addColumns(customers.columns.getByName("id"), orders.columns.getByName("id")); isVirtual = true }
        val workspace = fx { Workspace2(Stage(), project).also { (it.window as Stage).show() } }
        val view = fx { workspace.openDiagram(project.createDiagram("Diagram")) }
        fx { workspace.menu("addToDiagram", orders) }
        // Only orders is on the diagram so far, so the key has no route yet.
        assertFalse(view.diagram.routing.containsRoute(fk))
        // customers refers to no table but through a virtual key: DepictRelationBuilder finds it and the line is routed
        fx { workspace.menu("addToDiagram", customers) }
        assertTrue(view.diagram.routing.containsRoute(fk))
        fx { (workspace.window as Stage).hide() }
    }

    @Test
    fun `a foreign key made in the project tree shows on the open diagram, and the tree's top cell is the project`() {
        val project = project()
        val schema = project.getSchema("public")!!
        val orders = schema.getTable("dp_orders")!!
        val customers = schema.getTable("dp_customers")!!
        val workspace = fx { Workspace2(Stage(), project).also { (it.window as Stage).show() } }
        // Both tables are attached before the diagram opens, so the key only has to reach the view
        // after it exists.
        val view = fx { workspace.openDiagram(project.createDiagram("Diagram").apply { attach(customers); attach(orders) }) }
        val rootCell = fx { workspace.getUnitTree().top as UnitTreeTableCell }
        // Resetting the root cell clears its text, so the text seen later proves the refresh
        // filled it in again.
        fx { UnitTreeTableCell.reset(rootCell) }
        assertNull(rootCell.text)
        // what New Foreign Key... does once its dialog is answered, then the tree refresh after each menu action
        val fk = fx {
            orders.createRelation("fk_dp_orders", customers).apply { addColumns(orders.columns.getByName("customer_id"), customers.columns.getByName("id")) }
                .also { workspace.getUnitTree().refresh() }
        }
        // The route exists straight after the relation is made and the tree refreshed, with no
        // action taken on the diagram itself.
        assertTrue(view.diagram.routing.containsRoute(fk))
        assertEquals("dp_shop", fx { rootCell.text })
        fx { (workspace.window as Stage).hide() }
    }
}
