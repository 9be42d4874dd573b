package unnamed

/** A list entry holding a sortable row (SortKeyComparator). */
interface ListItem {
    val item: SortableRow
}
