package unnamed

import com.alravia.dbschema.schema.Project
import com.alravia.dbschema.diagram.model.TreeUnit

/** A dialog that refreshes units of the project from the database and lists what changed. */
interface UnitsOwner {
    /** The lines the owner lists for the last refresh. */
    fun getRefreshHandler(): RefreshLines

    fun unitsRefreshed(units: Collection<*>)

    fun getProject(): Project

    /** The units selected in the project tree. */
    fun getSelection(): List<TreeUnit>

    /** The owner's listed lines; units added show by name. */
    class RefreshLines(private val lines: MutableList<String>) : MutableList<String> by lines {
        fun addUnits(units: List<*>) {
            units.forEach { lines.add(it.toString()) }
        }
    }

    companion object {
        @JvmStatic
        fun onUnitsRefreshed(owner: UnitsOwner, units: Collection<*>) = owner.unitsRefreshed(units)

        @JvmStatic
        fun getProject(owner: UnitsOwner) = owner.getProject()

        @JvmStatic
        fun getSelection(owner: UnitsOwner) = owner.getSelection()
    }
}
