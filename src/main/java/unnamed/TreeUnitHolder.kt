package unnamed

import com.alravia.dbschema.diagram.model.TreeUnit

/** Gives the unit of the project tree something was opened from. */
fun interface TreeUnitHolder {
    fun getTreeUnit(): TreeUnit?
}
