/*
 * Runs the generate-script task for a single selected table and compares the SQL file it writes.
 * The model is built in code: customers carries a comment, and orders has a foreign key to
 * customers. Only orders is selected, yet the script also drops and creates customers because
 * orders depends on it. The expected order is: drop the foreign key, drop both tables, create both
 * tables, add the comment, and finally add the foreign key.
 */
package com.alravia.dbschema.dbms.scripts

import com.alravia.dbschema.dbms.DbmsTypes
import com.alravia.dbschema.dbms.scripts.model.FxGenerateScriptTask
import com.alravia.dbschema.diagram.model.TreeSelection
import com.alravia.dbschema.schema.Project
import javafx.stage.Stage
import org.junit.jupiter.api.Assertions.assertEquals
import org.junit.jupiter.api.Test
import org.junit.jupiter.api.io.TempDir
import unnamed.Workspace2
import unnamed.fx
import unnamed.startFx
import java.io.File

class GenerateScriptTest {

    @Test
    fun scriptOfSelectedTableWithItsDependencyGoesToTheFile(@TempDir dir: File) {
        // The JavaFX toolkit must be running before a Stage can be created, and fx runs the
        // Workspace2 construction on that thread.
        startFx()
        val project = Project("shop", "PostgreSQL")
        val integer = DbmsTypes.forDbms("PostgreSQL").getType("integer")
        val schema = project.createSchema("public")
        val customers = schema.createTable("customers").also { it.comment = "Who's buying" }
        customers.createColumn("id", integer)
        val orders = schema.createTable("orders")
        orders.createColumn("customer_id", integer)
        orders.createRelation("fk_orders_customers", customers).addColumns(orders.columns.getByName("customer_id"), customers.columns.getByName("id"))
        val file = File(dir, "orders.sql")

        val workspace = fx { Workspace2(Stage(), project) }
        FxGenerateScriptTask(workspace, project, TreeSelection(listOf(orders)), true, true, true, true, file).run()

        // The apostrophe in the comment appears doubled, as an SQL string literal needs. The
        // foreign key is added last, once both tables exist. trimIndent strips the final newline,
        // so it is appended again to match the file's ending.
        assertEquals("""
            ALTER TABLE public.orders DROP CONSTRAINT fk_orders_customers;
            DROP TABLE public.orders;
            DROP TABLE public.customers;
            CREATE TABLE public.orders (
            	customer_id integer
            );
            CREATE TABLE public.customers (
            	id integer
            );
            COMMENT ON TABLE public.customers IS 'Who''s buying';
            ALTER TABLE public.orders ADD CONSTRAINT fk_orders_customers FOREIGN KEY (customer_id) REFERENCES public.customers (id);
        """.trimIndent() + "\n", file.readText())
    }
}
