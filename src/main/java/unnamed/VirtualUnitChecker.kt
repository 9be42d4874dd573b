/*
 * Checks whether a unit is an AbstractUnit flagged virtual, with null or other types giving false.
 */
package unnamed

import com.alravia.dbschema.diagram.model.AbstractUnit
import com.alravia.dbschema.diagram.model.TreeUnit

class VirtualUnitChecker private constructor() {
    private fun isVirtualUnit(unit: TreeUnit?): Boolean {
        val db = unit as? AbstractUnit
        return db != null && db.isVirtual
    }
}
