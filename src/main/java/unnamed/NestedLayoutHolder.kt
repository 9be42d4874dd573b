package unnamed

/**
 * Dockable content that holds a dock layout of its own; walks over the layout go into it too.
 */
interface NestedLayoutHolder {
    fun getNestedLayout(): DockLayout
}
