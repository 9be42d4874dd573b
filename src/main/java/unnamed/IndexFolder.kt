/*
 * Follows the same on-demand loading pattern as ColumnFolder, but for LoadingTableRow items. A
 * WaitingTableRow placeholder stays until an IndexLoadTask clears and refills the folder; after
 * that, createTask returns null.
 */
package unnamed

import com.alravia.dbschema.diagram.model.AbstractUnit
import com.alravia.dbschema.diagram.model.Folder
import com.alravia.dbschema.sys.StringHelper

import javafx.concurrent.Task
import javafx.util.Callback

class IndexFolder(
    val parentUnit: AbstractUnit,
    name: String,
    val dbKey: String,
    dbName: String?

) : Folder<LoadingTableRow>(StringHelper.toPlural(name),name, parentUnit, LoadingTableRow::class.java, true), TaskFactory {

    /**
     * Throws NullPointerException during construction when dbName is null.
     */
    val dbName: String = dbName!!

    /**
     * Added in init after dbName is checked, so a null dbName fails before the folder has any
     * child.
     */
    private val placeholder : LoadingTableRow = WaitingTableRow(this)
    init {
        add(placeholder)
    }

    // The folder counts as loaded once the placeholder has been replaced by real items
    override fun isLoaded(): Boolean = !this.contains(this.placeholder)


    @Synchronized
    override fun createTask(
        d: QueryExecutor,
        callback: Callback<Any?, Any?>?,
        callback1: Callback<Any?, Any?>?
    ): Task<*>? {
        return if (!isLoaded()) IndexLoadTask(
            this,
            d,
            callback,
            callback1
        ) else null
    }

    override fun removeAt(index: Int): LoadingTableRow {
        return super.removeAt(index)
    }
}
