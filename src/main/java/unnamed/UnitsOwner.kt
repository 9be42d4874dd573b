package unnamed

/** A dialog that refreshes units of the project from the database and lists what changed. */
interface UnitsOwner {
    /** The lines the owner lists for the last refresh. */
    fun getRefreshHandler(): MutableList<String>

    fun unitsRefreshed(units: Collection<*>)

    companion object {
        @JvmStatic
        fun onUnitsRefreshed(owner: UnitsOwner, units: Collection<*>) = owner.unitsRefreshed(units)
    }
}
