package unnamed

/**
 * Dockable content that acts when its tab is clicked once.
 */
interface ClickActivatable {
    fun activate()
}
