package unnamed

/** A row that sorts by its key and keeps its place in the list (ChainedComparator, IndexComparator2). */
interface SortableRow {
    val sortKey: Comparable<*>?
    val index: Int
}
