package unnamed

import com.alravia.dbschema.dbms.sync.engine.diffs.TableExistsDiff
import com.alravia.dbschema.schema.Schema
import com.alravia.dbschema.schema.Table
import javafx.concurrent.Task

/**
 * Refreshes schemas of the project from the database: each schema is read anew (SchemaTask) and the
 * tables the database has that the project lacks are added to it, with their columns and indexes.
 * The session is closed at the end; a failure shows its message in the dialog's header.
 */
abstract class RefreshTaskBase(val executor: QueryExecutor, val units: Collection<*>, val dialog: BaseDialog) : Task<Any?>() {

    private var listing: List<Table> = emptyList()
    private var warnings: List<String> = emptyList()

    /** What the refresh changed and the warnings, one line each. */
    val changes = mutableListOf<String>()

    fun setListing(listing: List<Table>) {
        this.listing = listing
    }

    fun setWarnings(warnings: List<String>) {
        this.warnings = warnings
    }

    override fun call(): Any? {
        executor.use {
            for (schema in units.filterIsInstance<Schema>()) {
                if (isCancelled) break
                SchemaTask(schema, this, executor).listTables()
                for (table in listing) {
                    if (schema.getTable(table.name) == null) {
                        TableExistsDiff.copyTable(schema, table)
                        changes.add("${schema.name}.${table.name} added")
                    }
                }
                changes.addAll(warnings)
            }
        }
        return null
    }

    override fun failed() {
        dialog.headerText = executor.connector.getPlainMessageAndAdvice(exception)
    }

    companion object {
        @JvmStatic
        fun showProgress(owner: RefreshTaskBase, message: String) = owner.updateMessage(message)
    }
}
