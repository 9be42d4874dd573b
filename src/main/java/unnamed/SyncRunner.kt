/*
 * Runs a sync pair built from a left unit, a right unit and a parent. runSync commits into the
 * right side through a QueryExecutor and reports success or an SQLException to it. The merge
 * methods merge into the left side, with or without a context.
 */
package unnamed

import com.alravia.dbschema.dbms.sync.engine.nodes.SyncPair
import com.alravia.dbschema.diagram.model.AbstractUnit
import com.alravia.dbschema.schema.SchemaMapping

import java.sql.SQLException

import org.apache.logging.log4j.LogManager

class SyncRunner(leftUnit: AbstractUnit?, rightUnit: AbstractUnit?, parentUnit: AbstractUnit?, val isDryRun: Boolean, mapping: SchemaMapping?) : SyncPair(leftUnit, rightUnit, null, parentUnit, false, mapping) {
    /**
     * True by default, so SQL errors propagate unless setRethrowOnError(false) is called.
     */
    private var rethrowOnError = true
    fun runSync(executor: QueryExecutor) {
        LOG.debug { describe(this) }
        try {
            // The commit always targets the right side.
            commitIntoDatabase(executor, Side2.right, null)
            // This is reached only when the commit throws no SQLException, and any other exception
            // skips both callbacks.
            executor.onSuccess()
        } catch (e: SQLException) {
            executor.onError(e)
            // When the flag is set (the default), the error propagates after onError; otherwise it
            // is only logged.
            if (rethrowOnError) {
                throw e
            } else {
                LOG.warn(e)
            }
        }
    }

    fun mergeLeftDefault() {
        mergeInto(Side2.left, null)
    }

    fun mergeLeftWith(context: MergeContext?) {
        // Same as mergeLeftDefault, but the context is passed through to mergeInto.
        mergeInto(Side2.left, null, context)
    }

    fun setRethrowOnError(rethrow: Boolean) {
        rethrowOnError = rethrow
    }

    companion object {
        private val LOG: LogWrapper = LogWrapper(LogManager.getLogger(SyncRunner::class.java.getName()))

        private fun describe(an: SyncRunner): String {
            return "Sync: " + an.toString(0)
        }
    }
}
