/*
 * Creates a small PostgreSQL table, runs DescribeTableTask on it into a QueryResult, checks the
 * Column and Type columns and drops the table in a finally.
 */
package unnamed

import org.junit.jupiter.api.Assertions.assertEquals
import org.junit.jupiter.api.Test

class DescribeTableTaskTest {

    @Test
    fun describesTheColumnsOfATable() {
        QueryExecutor(testConnector("PostgreSQL", "PG_TEST_PORT", "rs_describe"), "Describe").use { executor ->
            executor.connection.createStatement().use { it.execute("CREATE TABLE rs_describe (id integer, name varchar(20))") }
            try {
                val columns = QueryResult()
                DescribeTableTask(executor, "rs_describe", columns).use { it.run() }
                assertEquals(listOf("Column", "Type"), columns.columnNames)
                // PostgreSQL reports integer as int4. Each type is written as its name, then a
                // length in spaced parentheses, then a trailing space.
                assertEquals(listOf(listOf("id", "int4( 11 ) "), listOf("name", "varchar( 20 ) ")), columns.rows)
            } finally {
                executor.connection.createStatement().use { it.execute("DROP TABLE rs_describe") }
            }
        }
    }
}
