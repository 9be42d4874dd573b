package unnamed

import com.alravia.dbschema.diagram.model.TreeUnit

/** A row of UnitTableView: one unit of the project. */
class UnitRow(val unit: TreeUnit)
