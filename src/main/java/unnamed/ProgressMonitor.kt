package unnamed

import com.alravia.dbschema.diagram.model.TreeSelection
import com.alravia.dbschema.schema.Project
import com.alravia.dbschema.schema.Schema
import com.alravia.dbschema.schema.Table

/**
 * Follows a schema import: the project it fills, the database session it reads from, the task now running and
 * the number of steps done.
 */
open class ProgressMonitor(val project: Project, executor: QueryExecutor) : ListingContext(null, executor) {

    val dbId: String get() = project.dbId

    /** The units picked for the import; its schemas are the ones read. */
    var treeSelection: TreeSelection? = null
        private set

    constructor(project: Project, selection: TreeSelection, executor: QueryExecutor) : this(project, executor) {
        this.treeSelection = selection
    }

    /** The names of the selected schemas; null when none is selected (then all are read). */
    fun schemaNames(): List<String>? = treeSelection?.units?.filterIsInstance<Schema>()?.map { it.name }?.ifEmpty { null }

    /** The project the import filled. */
    fun getResult(): Project = project

    /** What the import read: each schema with its number of tables. */
    fun getDetails(): String = project.schemas.joinToString { "${it.name}: ${it.getTables().size} tables" }

    /** The tables chosen for import: all of them, unless a subclass chooses. */
    open val selection: TableSelection = TableSelection { true }

    fun showMessage(message: String) = setTask(message)
}

fun interface TableSelection {
    fun isSelected(table: Table): Boolean
}
