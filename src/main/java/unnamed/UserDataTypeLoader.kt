/*
 * Imports user-defined types for the schema through JDBC DatabaseMetaData.getUDTs, creating one
 * user data type per returned row. Each type takes its name from column 3, an optional script from
 * column 8 and a value type mapped from the JDBC code in column 5. Drivers that reject or lack
 * getUDTs are logged and the import is skipped, while other SQL errors propagate to the caller.
 */
package unnamed

import com.alravia.dbschema.schema.Schema

import java.sql.ResultSet
import java.sql.SQLException
import java.sql.SQLFeatureNotSupportedException
import java.sql.Types

import org.apache.logging.log4j.LogManager

object UserDataTypeLoader {
    /**
     * The logger name is the class name with any "$Companion" suffix removed.
     */
    private val logger = LogWrapper(LogManager.getLogger(UserDataTypeLoader::class.java.name.replace("\$Companion", "")))

    fun loadUserDataTypes(monitor: ProgressMonitor, schema: Schema) {
        val udtRs: ResultSet? = try {
            val dataBaseMetaData = monitor.executor.metaData
            // A null type-name pattern matches every type name in the catalog and schema, and the
            // array restricts the result to these JDBC type codes.
            dataBaseMetaData.getUDTs(
                schema.getMDCatalog(),
                schema.getMDSchema(),
                null,
                intArrayOf(
                    Types.BOOLEAN, Types.BIT, Types.OTHER, Types.JAVA_OBJECT, Types.STRUCT,
                    Types.DISTINCT, Types.VARCHAR, Types.VARBINARY, Types.INTEGER, Types.DATE,
                    Types.TIMESTAMP, Types.BIGINT, Types.DOUBLE, Types.DECIMAL, Types.NUMERIC,
                    Types.BIT, Types.CHAR, Types.LONGNVARCHAR
                )
            )
        } catch (e: SQLException) {
            // An error counts as unsupported either by its exception type or by its message text.
            if (isFeatureUnsupported(e)) {
                logger.a(e) { buildUnsupportedMessage(monitor) }
                return
            }
            // Any other SQL failure is rethrown unchanged.
            throw e
        } catch (e: AbstractMethodError) {
            // older drivers do not implement getUDTs
            logger.a { buildNotImplementedMessage(monitor) }
            return
        }
        try {
        // The null check covers a driver that returns no result set.
        while (udtRs != null && udtRs.next()) {
            val name: String = udtRs.getString(3)
            val t = schema.createUserDataType(name)
            // Column 8 is read only when present, since drivers may return fewer columns.
            if (udtRs.metaData.columnCount >= 8) {
                t.setScript(udtRs.getString(8))
            }
            t.removeCreateTypeFromScript()
            t.setValueType(ColumnType2.companion.fromJdbcType(udtRs.getInt(5)))
        }
        } finally {
            // Closes the result set even when creating a type throws partway through.
            udtRs?.close()
        }
    }

    private fun isFeatureUnsupported(e: SQLException): Boolean {
        return (e is SQLFeatureNotSupportedException ||
                e.message?.contains("not supported", ignoreCase = true) == true ||
                e.message?.contains("not implemented", ignoreCase = true) == true)
    }

    private fun buildUnsupportedMessage(monitor: ProgressMonitor): String {
        return "getUDTs not supported for ${monitor.dbId}, skipping UDT import"
    }

    private fun buildNotImplementedMessage(monitor: ProgressMonitor): String {
        return "getUDTs not implemented by JDBC driver for ${monitor.dbId}, skipping UDT import"
    }
}
