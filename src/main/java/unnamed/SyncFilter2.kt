package unnamed

import com.alravia.dbschema.diagram.model.AbstractUnit

/**
 * Virtual units live only in the model: no statement creates or drops them in the database.
 */
object SyncFilter2 {
    @JvmStatic
    fun isExcluded(unit: AbstractUnit): Boolean = unit.isVirtual

    @JvmStatic
    fun isSkipped(unit: AbstractUnit): Boolean = isExcluded(unit)
}
