package unnamed

/** A column of the grid: the result column it shows, and whether it is hidden. */
interface GridField {
    val columnDef: ColumnDef

    fun setHidden(hidden: Boolean)
}
