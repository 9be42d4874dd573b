package unnamed

import com.alravia.dbschema.schema.Project

/**
 * Follows a schema import: the project it fills, the database session it reads from, the task now running and
 * the number of steps done.
 */
open class ProgressMonitor(val project: Project, val executor: QueryExecutor) {

    var task: String? = null
        private set
    var steps = 0
        private set

    val dbId: String get() = project.dbId

    open val isCancelled: Boolean get() = false

    fun setTask(task: String) {
        this.task = task
        reportProgress(task)
    }

    fun step() {
        steps++
    }

    open fun reportProgress(message: String) {}

    open fun onFinished() {}
}
