package unnamed

import com.alravia.dbschema.schema.Project
import com.alravia.dbschema.schema.Table

/**
 * Follows a schema import: the project it fills, the database session it reads from, the task now running and
 * the number of steps done.
 */
open class ProgressMonitor(val project: Project, executor: QueryExecutor) : ListingContext(null, executor) {

    val dbId: String get() = project.dbId

    /** The tables chosen for import: all of them, unless a subclass chooses. */
    open val selection: TableSelection = TableSelection { true }

    fun showMessage(message: String) = setTask(message)
}

fun interface TableSelection {
    fun isSelected(table: Table): Boolean
}
