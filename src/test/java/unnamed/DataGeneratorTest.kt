/*
 * Runs data generation end to end from the project tree's context menu, against PostgreSQL and
 * then MariaDB. For each server it creates a parent table and a child table with a not-null
 * foreign key, imports them and opens a workspace. It fires Generate Data... for both tables,
 * waits for the report dialog, then counts rows in the database. Tables are dropped in a finally
 * block, and every window is hidden before the next server is tried.
 */
package unnamed

import com.alravia.dbschema.schema.Project
import com.alravia.dbschema.schema.Table
import javafx.scene.control.ContextMenu
import javafx.scene.control.DialogPane
import javafx.stage.Window
import org.junit.jupiter.api.Assertions.assertEquals
import org.junit.jupiter.api.Assertions.assertTrue
import org.junit.jupiter.api.Test

/** Needs the PostgreSQL and MariaDB servers of .ci/databases.sh (PG_TEST_PORT, MARIADB_TEST_PORT); runs under Xvfb. */
class DataGeneratorTest {

    @Test
    fun generateDataFillsAParentBeforeItsChildWithValidKeys() {
        startFx()
        for ((dbms, port) in listOf("PostgreSQL" to "PG_TEST_PORT", "MariaDb" to "MARIADB_TEST_PORT")) {
            val connector = testConnector(dbms, port, "test")
            // PostgreSQL gets its own schema, dropped with cascade. On MariaDB the tables go into
            // the shop database and are dropped table by table instead.
            val schemaName = if (dbms == "PostgreSQL") "dt_gen" else "shop"
            connector.connect().use { c ->
                c.createStatement().use { st ->
                    if (dbms == "PostgreSQL") st.execute("create schema dt_gen")
                    st.execute("create table $schemaName.dt_parent (id int primary key, name varchar(30) not null)")
                    st.execute("create table $schemaName.dt_child (id int primary key, parent_id int not null references $schemaName.dt_parent (id), note varchar(40), made date)")
                }
            }
            val workspace = try {
                val project = Project("shop", dbms)
                connector.startEnvoy("Import").use { BaseSchemaImporter(dbms).importSchemas(ProgressMonitor(project, it), listOf(schemaName)) }
                // The child is listed before the parent. The report order and the valid keys then
                // show that the parent is filled first whatever order the tables are given in.
                val tables = listOf("dt_child", "dt_parent").map { project.getSchema(schemaName)!!.getTable(it) as Table }
                fx { ProjectOpener(project).open(null, false).also { it.connector = connector } }.also { workspace ->
                    fx {
                        val menu = ContextMenu()
                        UnitContextMenu.fill(workspace, null, menu, tables)
                        menu.items.first { it.text == "Generate Data..." }.fire()
                    }
                    val end = System.currentTimeMillis() + 30_000
                    // The report is found by scanning every open window for a DialogPane whose
                    // content text mentions dt_child. The polling fails the test after 30 seconds.
                    fun report() = fx { Window.getWindows().firstNotNullOfOrNull { (it.scene?.root as? DialogPane)?.contentText?.takeIf { t -> "dt_child" in t } } }
                    while (report() == null) {
                        assertTrue(System.currentTimeMillis() < end, "the generator does not end on $dbms")
                        Thread.sleep(100)
                    }
                    assertEquals("dt_parent: 100 rows inserted, 0 failed\ndt_child: 100 rows inserted, 0 failed", report())
                    connector.connect().use { c ->
                        c.createStatement().use { st ->
                            fun count(sql: String) = st.executeQuery(sql).use { it.next(); it.getInt(1) }
                            assertEquals(100, count("select count(*) from $schemaName.dt_parent"))
                            // There are 100 children and each parent id is unique, so a join count
                            // of 100 means every generated parent_id matched an inserted parent.
                            assertEquals(100, count("select count(*) from $schemaName.dt_child c join $schemaName.dt_parent p on p.id = c.parent_id"))
                        }
                    }
                }
            } finally {
                connector.connect().use { c ->
                    c.createStatement().use { st ->
                        if (dbms == "PostgreSQL") st.execute("drop schema dt_gen cascade")
                        else st.execute("drop table if exists shop.dt_child, shop.dt_parent")
                    }
                }
            }
            // Hiding all windows keeps this server's report from being found by the next round's
            // search for dt_child.
            fx { Window.getWindows().toList().forEach { it.hide() } }
        }
    }
}
