/*
 * Runs CompareTask and ConnectTask end to end against live databases. Each test builds a project,
 * calls the task directly on the test thread, and checks which schemas and tables ended up read or
 * paired. Schemas created for a test are dropped again in finally, so an assertion failure leaves
 * no schema behind.
 */
package unnamed

import com.alravia.dbschema.schema.Project
import javafx.stage.Stage
import org.junit.jupiter.api.Assertions.assertEquals
import org.junit.jupiter.api.Assertions.assertTrue
import org.junit.jupiter.api.Test

/**
 * The compare reads the project's schemas (under the connection's mapping) through CancellableSelectionTask and
 * shows what it read; the connect's import (CancellableTask) reads the database chosen where databases are
 * schemas, and stops when its owner is cancelled. Needs PG_TEST_PORT (and MARIADB_TEST_PORT).
 */
class ImportOwnersTest {

    @Test
    fun compareReadsTheSelectedSchemaAndReportsIt() {
        startFx()
        val connector = testConnector("PostgreSQL", "PG_TEST_PORT", "test")
        // DROP ... CASCADE first clears leftovers of an interrupted run, so CREATE SCHEMA does not
        // fail.
        sql(connector, "DROP SCHEMA IF EXISTS rs_owners CASCADE", "CREATE SCHEMA rs_owners", "CREATE TABLE rs_owners.rs_t1 (id int)")
        try {
            // The project's rs_owners schema is empty, so the database's rs_t1 is the one
            // difference the compare must report.
            val project = Project("shop", "PostgreSQL").apply { createSchema("rs_owners") }
            val workspace = fx { Workspace2(Stage(), project).also { it.connector = connector } }
            val task = CompareTask(workspace)
            val pair = task.call()
            assertEquals(listOf("rs_owners"), task.database.schemas.map { it.name })
            assertEquals(listOf("rs_t1"), pair.allDifferences().map { it.pair.unit?.name })
            assertEquals("rs_owners: 1 tables", fx { task.message })
        } finally {
            sql(connector, "DROP SCHEMA IF EXISTS rs_owners CASCADE")
        }
    }

    @Test
    fun compareReadsTheMappedSchemaAndPairsItWithTheProjectOne() {
        startFx()
        // The mapping makes the project's public schema stand for rs_mapped in the database, so
        // the compare reads rs_mapped and pairs it with public.
        val connector = testConnector("PostgreSQL", "PG_TEST_PORT", "test").apply { mapping.set("public", "rs_mapped") }
        sql(connector, "DROP SCHEMA IF EXISTS rs_mapped CASCADE", "CREATE SCHEMA rs_mapped", "CREATE TABLE rs_mapped.rs_members (id int)")
        try {
            val project = Project("shop", "PostgreSQL").apply { createSchema("public") }
            val workspace = fx { Workspace2(Stage(), project).also { it.connector = connector } }
            val task = CompareTask(workspace)
            val pair = task.call()
            assertEquals(listOf("public", "rs_mapped"), pair.childrenPairs.single().let { listOf(it.left?.name, it.right?.name) })
            assertEquals(listOf("rs_members"), pair.allDifferences().map { it.pair.unit?.name })
            // the commit's runner has the database on the left: the mapping pairs the schemas that way too
            pair.allDifferences().forEach { it.setAction(DiffAction.toRight, false) }
            assertEquals(listOf("rs_mapped", "public"), task.toDatabase(pair)!!.childrenPairs.single().let { listOf(it.left?.name, it.right?.name) })
        } finally {
            sql(connector, "DROP SCHEMA IF EXISTS rs_mapped CASCADE")
        }
    }

    @Test
    fun connectToMariaDbReadsTheChosenDatabaseOnly() {
        startFx()
        val project = Project("shop", "MariaDb")
        // The project is named shop and the assertion expects exactly that one schema after the
        // connect.
        ConnectTask(fx { javafx.scene.Scene(javafx.scene.layout.Pane()) }, MessageBundle(ConnectTask::class, Any()), project,
            testConnector("MariaDb", "MARIADB_TEST_PORT", "test")).call()
        assertEquals(listOf("shop"), project.schemas.map { it.name })
    }

    @Test
    fun cancelledImportReadsNoTable() {
        startFx()
        val connector = testConnector("PostgreSQL", "PG_TEST_PORT", "test")
        val project = Project("shop", "PostgreSQL")
        val task = ConnectTask(fx { javafx.scene.Scene(javafx.scene.layout.Pane()) }, MessageBundle(ConnectTask::class, Any()), project, connector)
        // cancel before call: the import still creates the public schema in the project, but the
        // assertion below requires it to read no table into any schema.
        task.cancel()
        task.call()
        assertTrue(project.getSchema("public") != null)
        assertEquals(0, project.schemas.sumOf { it.getTables().size })
    }
}
