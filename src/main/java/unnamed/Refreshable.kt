package unnamed

/** A control that brings its state up to date with its item. */
interface Refreshable {
    fun refresh()
}
