package unnamed

import com.alravia.dbschema.diagram.model.AbstractUnit

/**
 * Collects the units a merge created, so the caller can show or place them.
 */
class MergeContext {
    val units = ArrayList<AbstractUnit>()

    @JvmOverloads
    fun addUnit(unit: AbstractUnit, register: Boolean = true) {
        if (register) units.add(unit)
    }

    fun register(unit: AbstractUnit) = addUnit(unit)
}
