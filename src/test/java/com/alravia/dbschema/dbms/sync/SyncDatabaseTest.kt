/*
 * Runs a full sync round trip against a live PostgreSQL database and is skipped when the port
 * variable is unset. The test clears sync_reviews, copies the database into an empty model through
 * a merge, and expects no differences. It then adds a table with a primary key and a foreign key
 * to the model, expects exactly one table difference, commits it, and imports the database again.
 * It checks the new foreign key and expects no differences left. The helpers open a fresh envoy
 * for each step and close it with use.
 */
package com.alravia.dbschema.dbms.sync

import com.alravia.dbschema.dbms.sync.engine.diffs.TableExistsDiff
import com.alravia.dbschema.dbms.sync.engine.nodes.SyncPair
import com.alravia.dbschema.schema.Connector
import com.alravia.dbschema.schema.ConnectorManager
import com.alravia.dbschema.schema.Project
import org.junit.jupiter.api.Assertions.assertEquals
import org.junit.jupiter.api.Assertions.assertTrue
import org.junit.jupiter.api.Assumptions.assumeTrue
import org.junit.jupiter.api.Test
import unnamed.BaseSchemaImporter
import unnamed.IndexType
import unnamed.ProgressMonitor
import unnamed.Side

/**
 * Needs the PostgreSQL of .ci/databases.sh (PG_TEST_PORT).
 */
class SyncDatabaseTest {

    private fun connector(): Connector {
        val port = System.getenv("PG_TEST_PORT")
        // assumeTrue aborts the test as skipped rather than failed. A port value that is not a
        // number still fails at toInt.
        assumeTrue(port != null, "PG_TEST_PORT is not set")
        return ConnectorManager.createConnector("test", "PostgreSQL", null, null, null, "127.0.0.1", port!!.toInt(), "shop", "tester", false)
            .also { it.password = "tester-pw" }
    }

    /**
     * Each call builds a new Project, so every import reflects the database as it stands at that
     * moment.
     */
    private fun importDatabase(connector: Connector): Project = Project("db", "PostgreSQL").also { project ->
        connector.startEnvoy("Import").use { BaseSchemaImporter("PostgreSQL").importSchemas(ProgressMonitor(project, it), listOf("public")) }
    }

    private fun dropReviews(connector: Connector) =
        connector.startEnvoy("Cleanup").use { it.connection.createStatement().use { st -> st.execute("DROP TABLE IF EXISTS public.sync_reviews") } }

    @Test
    fun compareModelWithDatabaseAndCommitNewTable() {
        val connector = connector()
        // Clearing first removes a table left behind by an interrupted run, which would otherwise
        // appear in the first comparison.
        dropReviews(connector)
        try {
            // the model starts as a copy of the database, merged in through the sync
            val model = Project("shop", "PostgreSQL")
            // The model is the left side, so merging into left copies the imported database into
            // the empty model.
            SyncPair(model, importDatabase(connector)).mergeInto(Side.left, null)
            // An empty difference list confirms the merge copied everything that a fresh import
            // sees.
            assertEquals(listOf<Any>(), SyncPair(model, importDatabase(connector)).allDifferences())

            val customers = model.getSchema("public")!!.getTable("customers")!!
            val id = customers.columns.getByName("id")!!
            val reviews = model.getSchema("public")!!.createTable("sync_reviews")
            // The new columns reuse the data type of customers.id, so both ends of the foreign key
            // have the same type.
            reviews.createColumn("id", id.dataType).isMandatory = true
            val customerId = reviews.createColumn("customer_id", id.dataType)
            reviews.createIndex("pk_sync_reviews").also { it.type = IndexType.PRIMARY_KEY; it.addColumn(reviews.columns.getByName("id")) }
            reviews.createRelation("fk_reviews_customers", customers).addColumns(customerId, id)

            val pair = SyncPair(model, importDatabase(connector))
            // single() fails on zero or several differences. The new table's columns, index and
            // foreign key must therefore arrive inside one TableExistsDiff and not as separate
            // entries.
            val diff = pair.allDifferences().single()
            assertTrue(diff is TableExistsDiff && diff.getTable() == reviews, diff.toString())

            // Committing the left side applies the model's state to the database.
            pair.commitIntoDatabase(connector, Side.left, null)

            val database = importDatabase(connector)
            val fk = database.getSchema("public")!!.getTable("sync_reviews")!!.foreignKeys.getByName("fk_reviews_customers")!!
            assertEquals("customers", fk.targetEntity.name)
            assertEquals(listOf("customer_id"), fk.sourceAttributes.map { it.name })
            // Once the commit is applied, the model and a fresh import must agree completely.
            assertEquals(listOf<Any>(), SyncPair(model, database).allDifferences())
        } finally {
            dropReviews(connector)
        }
    }
}
