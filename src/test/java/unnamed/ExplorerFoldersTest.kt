/*
 * Checks that a schema's Columns and Indexes folders in the explorer tree fill from a live
 * database once they are expanded, and that folder names take their plural form. The names helper
 * expands the schema item and the named folder on the FX thread. It then polls the folder's
 * isLoaded flag from the test thread for up to 20 seconds before reading the child names. Column
 * and index names come back qualified by their table, as in customers.name.
 */
package unnamed

import com.alravia.dbschema.schema.Project
import com.alravia.dbschema.sys.StringHelper
import org.junit.jupiter.api.Assertions.assertEquals
import org.junit.jupiter.api.Assertions.assertTrue
import org.junit.jupiter.api.Test
import org.junit.jupiter.params.ParameterizedTest
import org.junit.jupiter.params.provider.CsvSource

/** Needs the servers of .ci/databases.sh (PG_TEST_PORT, MARIADB_TEST_PORT); runs under Xvfb. */
class ExplorerFoldersTest {

    @ParameterizedTest
    @CsvSource("PostgreSQL, PG_TEST_PORT, public", "MariaDb, MARIADB_TEST_PORT, shop")
    fun columnsAndIndexesFoldersLoadFromTheDatabaseWhenOpened(dbms: String, portVariable: String, schemaName: String) {
        startFx()
        val connector = testConnector(dbms, portVariable, "test")
        // The project's schema holds no tables of its own, so everything the folders list has to
        // come from the database.
        val project = Project("shop", dbms).apply { createSchema(schemaName) }
        val workspace = fx { ProjectOpener(project).open(null, false).also { it.connector = connector } }
        try {
            fun names(folderName: String): List<String> {
                val folder = fx {
                    val schemaItem = workspace.getUnitTree().getTree().root.children.first { it.value.name == schemaName }
                    schemaItem.isExpanded = true
                    schemaItem.children.first { it.value.name == folderName }.also { it.isExpanded = true }
                }
                val end = System.currentTimeMillis() + 20_000
                while (fx { (folder.value as com.alravia.dbschema.diagram.model.Folder<*>).isLoaded() }.not()) {
                    assertTrue(System.currentTimeMillis() < end, "$folderName does not load")
                    Thread.sleep(50)
                }
                return fx { folder.children.map { it.value.name } }
            }
            val columns = names("Columns")
            assertTrue(columns.containsAll(listOf("customers.id", "customers.name", "orders.customer_id")), columns.toString())
            // Looks up the same column in the project model rather than in the tree, and checks
            // that its first property names a character type.
            val column = project.getSchema(schemaName)!!.children.filterIsInstance<ColumnFolder>().single().getByName("customers.name")!!
            assertTrue(column.getProperty(column.getPropertyNames().first()).toString().contains("char", ignoreCase = true))
            val indexes = names("Indexes")
            assertTrue(indexes.contains("orders.idx_orders_created"), indexes.toString())
        } finally {
            fx { workspace.window.hide() }
        }
    }

    @Test
    fun pluralOfAFolderName() {
        // "Index" becomes "Indexes" and "Property" becomes "Properties", so the plural is more
        // than an appended s.
        assertEquals(listOf("Columns", "Indexes", "Properties", "Keys", "Matches"),
            listOf("Column", "Index", "Property", "Key", "Match").map { StringHelper.toPlural(it) })
    }
}
