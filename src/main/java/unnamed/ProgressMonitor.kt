package unnamed

import com.alravia.dbschema.schema.Project

/**
 * Follows a schema import: the project it fills, the database session it reads from, the task now running and
 * the number of steps done.
 */
open class ProgressMonitor(val project: Project, executor: QueryExecutor) : ListingContext(null, executor) {

    val dbId: String get() = project.dbId
}
