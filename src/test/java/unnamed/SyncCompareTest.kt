/*
 * Runs against live PostgreSQL and MariaDB servers through testConnector and sql. Each database
 * test prepares tables, imports the schema into a Project or builds one, opens a Workspace2 on the
 * FX thread, lets CompareTask pair project and database, picks a DiffAction per difference and
 * commits through the runner that toDatabase returns. A second compare must then come back empty,
 * which proves that what was written reads back equal. The finally blocks drop the test tables, so
 * a failed run leaves nothing that would change the next run's differences.
 */
package unnamed

import com.alravia.dbschema.dbms.DbmsTypes
import com.alravia.dbschema.dbms.sync.engine.diffs.AbstractDiff
import com.alravia.dbschema.dbms.sync.engine.diffs.ColumnDataTypeDiff
import com.alravia.dbschema.schema.Connector
import com.alravia.dbschema.schema.Project
import java.sql.SQLException
import javafx.application.Platform
import javafx.scene.control.Button
import javafx.scene.control.ButtonType
import javafx.stage.Stage
import org.junit.jupiter.api.Assertions.assertEquals
import org.junit.jupiter.api.Assertions.assertFalse
import org.junit.jupiter.api.Assertions.assertNotNull
import org.junit.jupiter.api.Assertions.assertNull
import org.junit.jupiter.api.Assertions.assertThrows
import org.junit.jupiter.api.Assertions.assertTrue
import org.junit.jupiter.api.Test
import org.junit.jupiter.params.ParameterizedTest
import org.junit.jupiter.params.provider.CsvSource

/**
 * Compare a connected project with its database and apply the differences either way, as the project
 * window's Synchronize menu does. Needs the servers of .ci/databases.sh (PG_TEST_PORT, MARIADB_TEST_PORT).
 */
class SyncCompareTest {

    /**
     * Called before and after a test, so tables left by an earlier failed run don't show up as
     * differences.
     */
    private fun drop(connector: Connector) =
        sql(connector, "DROP TABLE IF EXISTS sync_tags", "DROP TABLE IF EXISTS sync_gone", "DROP TABLE IF EXISTS sync_items")

    /**
     * A diff whose pair has no unit never matches.
     */
    private fun AbstractDiff.named(name: String) = pair.unit?.name == name

    @ParameterizedTest
    @CsvSource("PostgreSQL, PG_TEST_PORT, public", "MariaDb, MARIADB_TEST_PORT, shop")
    fun compareMergeIntoProjectAndCommitIntoDatabase(dbms: String, portVariable: String, schemaName: String) {
        val connector = testConnector(dbms, portVariable, "test")
        drop(connector)
        try {
            sql(connector, "CREATE TABLE sync_items (id int NOT NULL PRIMARY KEY)")
            val project = Project("shop", dbms)
            // Importing first makes project and database equal, so only the changes made below
            // differ.
            connector.startEnvoy("Import").use { BaseSchemaImporter(dbms).importSchemas(ProgressMonitor(project, it)) }
            startFx()
            // The Stage is built on the FX thread; the connector ties the workspace to the test
            // database.
            val workspace = fx { Workspace2(Stage(), project).also { it.connector = connector } }

            // a table and a column new in the project; a column new and a table left over in the database
            val schema = project.getSchema(schemaName)!!
            // The new columns reuse the imported id column's type, so they carry a type of this
            // DBMS.
            val integer = schema.getTable("sync_items")!!.columns.getByName("id")!!.dataType
            schema.createTable("sync_tags").createColumn("id", integer)
            schema.getTable("sync_items")!!.createColumn("note", integer)
            sql(connector, "ALTER TABLE sync_items ADD added_in_db int", "CREATE TABLE sync_gone (id int)")

            val task = CompareTask(workspace)
            val pair = task.call()
            val diffs = pair.allDifferences()
            // Exactly the four changes differ; on failure the message prints the compare tree.
            assertEquals(listOf("added_in_db", "note", "sync_gone", "sync_tags"), diffs.mapNotNull { it.pair.unit?.name }.sorted(), pair.toString(0))
            // Only added_in_db goes into the project; every other difference goes to the database,
            // which for sync_gone means dropping it.
            diffs.forEach { it.setAction(if (it.named("added_in_db")) DiffAction.toLeft else DiffAction.toRight, false) }
            assertEquals("Drop", diffs.first { it.named("sync_gone") }.getOperationString(Side.right))

            // OK of the diff panel merges the left toggles into the project
            pair.mergeInto(Side.left, { it.action != DiffAction.toLeft })
            // added_in_db, the only diff set to toLeft, now exists in the project.
            assertNotNull(schema.getTable("sync_items")!!.columns.getByName("added_in_db"))

            val runner = task.toDatabase(pair)!!
            // The script holds the three database-bound changes and nothing about the column that
            // went to the project.
            val script = runner.getAlterScript(dbms, Side.right, null).toString()
            assertTrue(script.contains("sync_tags") && script.contains("note") && script.contains("sync_gone"), script)
            assertTrue(!script.contains("added_in_db"), script)
            var done = 0
            connector.startEnvoy("Sync").use { ex ->
                ex.listener = object : QueryExecutor.Listener {
                    override fun succeeded() { done++ }
                    // Rethrowing makes any failing statement fail the test.
                    override fun failed(e: SQLException) = throw e
                }
                runner.runSync(ex)
            }
            // succeeded counts runs, not statements: three changes ran and done is 1.
            assertEquals(1, done)
            assertEquals(listOf<Any>(), CompareTask(workspace).call().allDifferences().map { it.toString() })

            // the same statements again fail: the run stops at the first with the database's message,
            // or goes on past each when errors are ignored
            val errors = ArrayList<String>()
            connector.startEnvoy("Sync").use { ex ->
                ex.listener = object : QueryExecutor.Listener {
                    override fun succeeded() { done++ }
                    override fun failed(e: SQLException) { errors.add(ex.lastError!!) }
                }
                // With rethrow on, the first failing statement ends runSync with an exception,
                // after a single failed callback.
                runner.setRethrowOnError(true)
                assertThrows(SQLException::class.java) { runner.runSync(ex) }
                assertEquals(1, errors.size)
                assertEquals(1, done)
                // With errors ignored every statement is tried: the three rerun changes fail
                // again, so errors goes from 1 to 4, and the run still counts as succeeded, so
                // done becomes 2.
                ex.ignoreErrors = true
                runner.runSync(ex)
            }
            assertEquals(4, errors.size, errors.toString())
            // The first error is the DBMS's missing-table message, so the drop of sync_gone is the
            // statement that runs first.
            assertTrue(errors[0].contains(if (dbms == "PostgreSQL") "does not exist" else "Unknown table", true), errors[0])
            assertEquals(2, done)
        } finally {
            drop(connector)
        }
    }

    @Test
    fun typesCommittedCompareEqualAfterwards() {
        val connector = testConnector("PostgreSQL", "PG_TEST_PORT", "test")
        // CASCADE also removes tables a previous run left in the schema.
        sql(connector, "DROP SCHEMA IF EXISTS sync_types CASCADE", "CREATE SCHEMA sync_types")
        try {
            val project = Project("shop", "PostgreSQL")
            val table = project.createSchema("sync_types").createTable("sync_typed")
            // The schema exists only in the project, so the commit creates it with four columns
            // typed integer, bigint, boolean and text.
            listOf("integer", "bigint", "boolean", "text").forEach { table.createColumn("c_$it", DbmsTypes.forDbms("PostgreSQL").getType(it)) }
            startFx()
            val workspace = fx { Workspace2(Stage(), project).also { it.connector = connector } }
            // An empty result means each type reads back from PostgreSQL equal to the one written.
            assertEquals(listOf<Any>(), commitAndCompareAgain(workspace))
        } finally {
            sql(connector, "DROP SCHEMA IF EXISTS sync_types CASCADE")
        }
    }

    @Test
    fun typesDifferUnlessAliasesOfOneTypeWithTheSameLength() {
        val table = Project("p", "PostgreSQL").createSchema("public").createTable("t")
        val types = DbmsTypes.forDbms("PostgreSQL")
        // The column name joins type and length, e.g. varchar20, so each call makes a new column;
        // length defaults to 0.
        fun column(type: String, length: Int = 0) = table.createColumn(type + length, types.getType(type)).also { it.length = length }
        // integer and int4 name one type, so they don't differ; another type or another length
        // does.
        assertFalse(ColumnDataTypeDiff.differ(column("integer"), column("int4")))
        assertTrue(ColumnDataTypeDiff.differ(column("integer"), column("bigint")))
        assertTrue(ColumnDataTypeDiff.differ(column("varchar", 20), column("varchar", 30)))
    }

    @ParameterizedTest
    @CsvSource("PostgreSQL, PG_TEST_PORT, public", "MariaDb, MARIADB_TEST_PORT, shop")
    fun addColumnLengthAndDecimalsAreCommitted(dbms: String, portVariable: String, schemaName: String) {
        val connector = testConnector(dbms, portVariable, "test")
        sql(connector, "DROP TABLE IF EXISTS sync_len", "CREATE TABLE sync_len (id int)")
        try {
            val project = Project("shop", dbms)
            // Only the named schema is imported, so other tables in MariaDB's shop stay out of the
            // project.
            connector.startEnvoy("Import").use { BaseSchemaImporter(dbms).importSchemas(ProgressMonitor(project, it), listOf(schemaName)) }
            startFx()
            val workspace = fx { Workspace2(Stage(), project).also { it.connector = connector } }
            // OK of Add Column... with a varchar of length 60, then with a numeric of 8,2
            for ((name, type, size) in listOf(Triple("title", "varchar", "60"), Triple("amount", "numeric", "8,2"))) {
                val dialog = fx { NewColumnDialog(workspace, project.getSchema(schemaName)!!.getTable("sync_len")!!) }
                // runLater returns at once, so this thread can wait for the dialog's OK button
                // while the dialog shows.
                Platform.runLater { dialog.showDialog() }
                waitFor("the dialog's OK") { dialog.dialogPane.lookupButton(ButtonType.OK) != null }
                fx { dialog.nameField.text = name; dialog.typeBox.value = DbmsTypes.forDbms(dbms).getType(type).name; dialog.lengthField.text = size; (dialog.dialogPane.lookupButton(ButtonType.OK) as Button).fire() }
            }
            assertEquals(listOf<Any>(), commitAndCompareAgain(workspace))
            // A fresh import into a second project reads the lengths as the database reports them.
            val database = Project("db", dbms)
            connector.startEnvoy("Import").use { BaseSchemaImporter(dbms).importSchemas(ProgressMonitor(database, it), listOf(schemaName)) }
            val columns = database.getSchema(schemaName)!!.getTable("sync_len")!!.columns
            assertEquals(60, columns.getByName("title")!!.length)
            // The 8,2 typed in the dialog came back as length 8 and decimal 2.
            assertEquals(listOf(8, 2), columns.getByName("amount")!!.let { listOf(it.length, it.decimal) })
        } finally {
            sql(connector, "DROP TABLE IF EXISTS sync_len")
        }
    }

    /** The commit names the database schema the connection maps the project's schema to, in foreign keys' references too. */
    @ParameterizedTest
    @CsvSource("PostgreSQL, PG_TEST_PORT, farm2, sync_mapped", "MariaDb, MARIADB_TEST_PORT, public, shop")
    fun commitUnderAMappingWritesTheMappedSchema(dbms: String, portVariable: String, projectSchema: String, databaseSchema: String) {
        // The mapping sends the project schema to another database schema: farm2 to sync_mapped on
        // PostgreSQL, public to shop on MariaDB.
        val connector = testConnector(dbms, portVariable, "test").apply { mapping.set(projectSchema, databaseSchema) }
        // On MariaDB the log table goes first because its foreign key points at sync_pens.
        val cleanup = if (dbms == "PostgreSQL") arrayOf("DROP SCHEMA IF EXISTS sync_mapped CASCADE") else arrayOf("DROP TABLE IF EXISTS sync_pen_logs", "DROP TABLE IF EXISTS sync_pens")
        sql(connector, *cleanup)
        if (dbms == "PostgreSQL") sql(connector, "CREATE SCHEMA sync_mapped")
        try {
            val project = Project("shop", dbms)
            val schema = project.createSchema(projectSchema)
            val integer = DbmsTypes.forDbms(dbms).getType("integer")
            val pens = schema.createTable("sync_pens")
            // A primary key on a mandatory id column, under the generator's default name.
            pens.createIndex(ObjectNameGenerator(schema).defaultIndexName(pens, IndexType.PRIMARY_KEY)).apply { type = IndexType.PRIMARY_KEY; addColumn(pens.createColumn("id", integer).also { it.isMandatory = true }) }
            val logs = schema.createTable("sync_pen_logs")
            // The foreign key links sync_pen_logs.pen_id to sync_pens.id.
            logs.createRelation(ObjectNameGenerator(schema).defaultForeignKeyName(logs, pens, null), pens).addColumns(logs.createColumn("pen_id", integer), pens.columns.getByName("id"))
            startFx()
            val workspace = fx { Workspace2(Stage(), project).also { it.connector = connector } }
            val task = CompareTask(workspace)
            val pair = task.call()
            // MariaDB's shop has other tables, which the project lacks: only the new ones are chosen
            fun ours(diffs: List<AbstractDiff>) = diffs.filter { it.pair.unit?.name?.startsWith("sync_pen") == true }
            ours(pair.allDifferences()).forEach { it.setAction(DiffAction.toRight, false) }
            val runner = task.toDatabase(pair)!!
            val script = runner.getAlterScript(dbms, Side.right, null).toString()
            // The reference names the mapped schema, and the project's schema name followed by a
            // dot never appears.
            assertTrue(script.contains("REFERENCES $databaseSchema.sync_pens") && !script.contains("$projectSchema."), script)
            connector.startEnvoy("Sync").use { runner.runSync(it) }
            val database = Project("db", dbms)
            connector.startEnvoy("Import").use { BaseSchemaImporter(dbms).importSchemas(ProgressMonitor(database, it), listOf(databaseSchema)) }
            assertNotNull(database.getSchema(databaseSchema)!!.getTable("sync_pen_logs"))
            // Comparing again under the mapping finds nothing left for the committed tables.
            assertEquals(listOf<Any>(), ours(CompareTask(workspace).call().allDifferences()).map { it.toString() })
        } finally {
            sql(connector, *cleanup)
        }
    }

    @ParameterizedTest
    @CsvSource("PostgreSQL, PG_TEST_PORT, public", "MariaDb, MARIADB_TEST_PORT, shop")
    fun dropSelectionFromDatabaseAndProject(dbms: String, portVariable: String, schemaName: String) {
        val connector = testConnector(dbms, portVariable, "test")
        drop(connector)
        try {
            sql(connector, "CREATE TABLE sync_gone (id int)")
            val project = Project("shop", dbms)
            connector.startEnvoy("Import").use { BaseSchemaImporter(dbms).importSchemas(ProgressMonitor(project, it)) }
            startFx()
            val workspace = fx { Workspace2(Stage(), project).also { it.connector = connector } }
            val table = project.getSchema(schemaName)!!.getTable("sync_gone")!!
            // run() works on the test thread; any failure it stored is read on the FX thread and
            // rethrown here.
            val task = DeleteUnitsTask(listOf(table), workspace).also { it.run() }
            fx { task.exception }?.let { throw it }
            assertNull(project.getSchema(schemaName)!!.getTable("sync_gone"))
            val database = Project("db", dbms)
            connector.startEnvoy("Import").use { BaseSchemaImporter(dbms).importSchemas(ProgressMonitor(database, it)) }
            // A fresh import shows the table is gone from the database as well as from the
            // project.
            assertNull(database.getSchema(schemaName)!!.getTable("sync_gone"))
        } finally {
            drop(connector)
        }
    }
}
