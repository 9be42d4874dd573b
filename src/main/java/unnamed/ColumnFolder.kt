/*
 * Holds a unit's child items, which are loaded on demand, and starts with one waiting placeholder.
 * While the placeholder is present, createTask hands out a ColumnLoadTask. That task clears the
 * folder and refills it from query rows, which makes isLoaded true and stops any further tasks.
 */
package unnamed

import com.alravia.dbschema.diagram.model.AbstractUnit
import com.alravia.dbschema.diagram.model.Folder
import com.alravia.dbschema.schema.Project
import com.alravia.dbschema.schema.Schema
import com.alravia.dbschema.sys.StringHelper

import javafx.concurrent.Task
import javafx.util.Callback

class ColumnFolder(
    val parentUnit: AbstractUnit,
    name: String,
    val dbKey: String
) : Folder<AttributedSql>(StringHelper.toPlural(name),name, parentUnit, AttributedSql::class.java, true), TaskFactory {
    private val placeholder : AttributedSql = WaitingTreeNode(this)

    /**
     * Throws ClassCastException when parentUnit is neither a Schema nor a Project.
     */
    val dbId: String
        get() {
            if (parentUnit is Schema) {
                return parentUnit.getDbId()
            }
            return (parentUnit as Project).getDbId()
        }

    /**
     * The folder starts non-empty, so it reports not loaded until a load task clears it.
     */
    init {
        add(placeholder)
    }

    // The folder counts as loaded once the placeholder has been replaced by real items
    override fun isLoaded(): Boolean = !this.contains(this.placeholder)


    /**
     * Returns null once the placeholder is gone, so callers must allow for no task.
     */
    @Synchronized
    override fun createTask(
        d: QueryExecutor,
        callback: Callback<Any?, Any?>?,
        callback1: Callback<Any?, Any?>?
    ): Task<*>? {
        return if (!isLoaded()) ColumnLoadTask(
            this,
            d,
            callback,
            callback1
        ) else null
    }

    override fun removeAt(index: Int): AttributedSql {
        return super.removeAt(index)
    }
}
