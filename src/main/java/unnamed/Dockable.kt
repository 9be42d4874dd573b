package unnamed

import javafx.scene.Node

/**
 * A tool panel that docks as a tab: its content, the tab's icon (misc), label and id, the side it
 * docks on, and whether it may float.
 */
interface Dockable {
    val content: Node
    val misc: Node
    val shouldOpenTab: Boolean
    val leafId: String
    val tabSide: DockSide
    val tabId: String
    val floatable: Boolean

    /** This panel as the docking layout takes it; the leaf id names the container it goes in. */
    fun asDockable2(): Dockable2 = this.let { d -> object : Dockable2 {
        override fun getSide(): DockSide = d.tabSide
        override fun getContent(): Node = d.content
        override fun getHeader(): Node = d.misc
        override fun getLeafId(): String = d.leafId
        override fun getId(): String = d.tabId
        override fun isFloatable(): Boolean = d.floatable
        override fun isClosable(): Boolean = true
    } }
}
