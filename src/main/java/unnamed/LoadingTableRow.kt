package unnamed

import com.alravia.dbschema.diagram.model.AbstractUnit
import com.alravia.dbschema.diagram.model.TreeUnit

/** An item of an IndexFolder, read from the database by name only. */
open class LoadingTableRow(val folder: IndexFolder, name: String) : AbstractUnit(name) {
    override fun getParent(): TreeUnit = folder

    override fun getSymbolicName(): String = folder.getSymbolicName()

    override fun refresh() {}

    override fun getIcon(): NodeFactory = AppContext.indexIcon()
}
