package unnamed

/** What is done with an edit of cells of a result panel's grid. */
abstract class CellEditAction(private val panel: RecordSource) {
    /** Writes the value into the cells; false when nothing was done. */
    abstract fun confirmUpdate(list: List<CellEdit?>, text: Any?): Boolean
}
