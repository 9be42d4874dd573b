package unnamed

import com.alravia.dbschema.schema.Project
import com.alravia.dbschema.schema.Schema
import com.alravia.dbschema.schema.Table

/**
 * Follows the reading of schemas from a database session: the task now running, the steps done,
 * cancelling. For one schema, listTables() reads what the database has now into a copy of it: the
 * tables listed, and warnings where parts could not be read.
 */
open class ListingContext(val schema: Schema?, val executor: QueryExecutor) {

    var task: String? = null
        private set
    var steps = 0
        private set

    /** The tables the database has now, read by listTables(). */
    var listing: List<Table> = emptyList()
        private set
    var warnings: List<String> = emptyList()
        private set

    open val isCancelled: Boolean get() = false

    val isInterrupted: Boolean get() = isCancelled

    fun setTask(task: String) {
        this.task = task
        reportProgress(task)
    }

    fun step() {
        steps++
    }

    open fun reportProgress(message: String) {}

    open fun onFinished() {}

    /** Reads the schema as the database has it now into a copy, without touching the project, then finishes. */
    fun listTables() {
        val source = checkNotNull(schema)
        val copy = Project(source.project.name, source.project.dbId).createSchema(source.name).also { it.catalogName = source.catalogName }
        val context = this
        val found = mutableListOf<String>()
        try {
            BaseSchemaImporter(source.project.dbId).importSchema(object : ProgressMonitor(copy.project, executor) {
                override val isCancelled: Boolean get() = context.isCancelled
                override fun reportProgress(message: String) = context.reportProgress(message)
            }, copy)
        } catch (e: Exception) {
            found.add(executor.connector.getPlainMessageAndAdvice(e))
        }
        listing = copy.getTables().toList()
        warnings = found
        onFinished()
    }
}
