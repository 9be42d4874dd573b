package unnamed

/**
 * A row of the diff tree: a pair or one of its differences, with the action chosen for it.
 */
interface SyncActionNode {
    val action: DiffAction?

    fun setAction(action: DiffAction?, recursive: Boolean)

    fun matches(filter: DiffFilter): Boolean = filter.accepts(this)
}
