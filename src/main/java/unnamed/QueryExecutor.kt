package unnamed

import com.alravia.dbschema.schema.Connector
import java.sql.Connection
import java.sql.DatabaseMetaData
import java.sql.PreparedStatement
import java.sql.ResultSet

/**
 * One session on the database of a connector: its own JDBC connection, opened at start and closed with the
 * executor.
 */
class QueryExecutor(val connector: Connector, val title: String) : AutoCloseable {

    val connection: Connection = connector.connect()

    val metaData: DatabaseMetaData get() = connection.metaData

    fun prepare(sql: String): PreparedStatement = connection.prepareStatement(sql)

    fun executeQuery(sql: String): ResultSet = connection.createStatement().executeQuery(sql)

    override fun close() = connection.close()
}
