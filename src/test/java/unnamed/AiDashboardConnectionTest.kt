/*
 * Runs queries through AiDashboardConnection on a test connector and checks the JSON text it
 * returns: column names and rows with quotes escaped and SQL NULL as null, at most 500 rows
 * followed by a truncated flag, an error object for a failing statement, and a fixed error when no
 * connector is given.
 */
package unnamed

import com.alravia.dbschema.ai.engine.AiDashboardConnection
import org.junit.jupiter.api.Assertions.assertEquals
import org.junit.jupiter.api.Assertions.assertTrue
import org.junit.jupiter.api.Test

/**
 * The dashboard's bridge to the database; needs the PostgreSQL of .ci/databases.sh (PG_TEST_PORT).
 */
class AiDashboardConnectionTest {

    @Test
    fun `a dashboard query comes back as JSON rows, an error as JSON error`() {
        val connector = testConnector("PostgreSQL", "PG_TEST_PORT", "test")
        val bridge = AiDashboardConnection(connector)
        assertEquals("""{"columns":["n","name"],"rows":[[1,"a \"b\""],[2,null]]}""",
            bridge.query("""select * from (values (1, 'a "b"'), (2, null)) v(n, name) order by n"""))
        val many = bridge.query("select generate_series(1, 600)")
        // generate_series gives 600 one-column rows, each written as [n], so counting that pattern
        // gives the rows kept: 500.
        assertEquals(500, Regex("\\[\\d+\\]").findAll(many).count())
        assertTrue(many.endsWith(""","truncated":true}"""), many.takeLast(40))
        assertTrue(bridge.query("select * from no_such_table").startsWith("""{"error":"""))
        assertEquals("""{"error":"No active database connection. Please connect to a database first."}""", AiDashboardConnection(null).query("select 1"))
    }
}
