/*
 * Wraps a BentoFX dock tree: a root branch to which addBranch adds child branches, plus
 * placeholder labels and a dock event handler. Most queries and updates go through forEachLeafIn,
 * which hands each leaf and dockable to a callback through LeafVisitor and also descends into
 * nested layouts held by dockables. refreshDockables uses that walk to drop dockables whose unit
 * is marked for deletion, resync tab titles and call onAttach. logTree prints the same tree,
 * indented by container depth, through TreeDumpVisitor. The parent-change and closing rules in
 * onDockEvent apply only after installEventHandlers has been called.
 */
package unnamed

import javafx.geometry.Orientation
import javafx.geometry.Side
import javafx.scene.Node
import javafx.scene.control.Label
import org.apache.logging.log4j.LogManager
import software.coley.bentofx.Bento
import software.coley.bentofx.building.DockBuilding
import software.coley.bentofx.dockable.Dockable
import software.coley.bentofx.event.DockEvent
import software.coley.bentofx.event.DockEventListener
import software.coley.bentofx.layout.DockContainer
import software.coley.bentofx.layout.container.DockContainerBranch
import software.coley.bentofx.layout.container.DockContainerLeaf
import software.coley.bentofx.layout.container.DockContainerRootBranch

class DockLayout(orientation: Orientation = Orientation.HORIZONTAL) {
    private val bento: Bento = AppBento()
    private val dockBuilding: DockBuilding = bento.dockBuilding()
    /**
     * The root gets the identifier "root" and the orientation passed to the constructor.
     */
    private val rootBranch: DockContainerRootBranch = dockBuilding.root("root").apply {
        this.orientation = orientation
    }

    init {
        // Both factories ignore their argument and return a new Label with fixed text on each
        // call.
        bento.placeholderBuilding().setDockablePlaceholderFactory(::createEmptyAreaNode)
        bento.placeholderBuilding().setContainerPlaceholderFactory(::createEmptyContainerNode)
    }

    fun getRootBranch(): DockContainerRootBranch = rootBranch

    fun installEventHandlers() {
        bento.events().addEventListener(::onDockEvent)
    }

    fun addEventListener2(listener: DockEventListener) {
        bento.events().addEventListener(listener)
    }

    /**
     * The new branch becomes a direct child of the root; with insertAtStart it goes in at index 0,
     * ahead of existing children, otherwise it is appended after them.
     */
    fun addBranch(
        orientation: Orientation = Orientation.VERTICAL,
        resizableWithParent: Boolean = false,
        insertAtStart: Boolean = false,
        pruneWhenEmpty: Boolean = true,
    ): DockContainerBranch {
        val branch = dockBuilding.branch().apply {
            this.orientation = orientation
            this.setPruneWhenEmpty(pruneWhenEmpty)
        }
        // The cast is needed because this static setter takes the branch as a Node.
        DockContainerBranch.setResizableWithParent(branch as Node, resizableWithParent)
        if (insertAtStart) {
            rootBranch.addContainer(0, branch)
        } else {
            rootBranch.addContainer(branch)
        }
        return branch
    }

    /**
     * Checks each dockable's node against type, including dockables in nested layouts; with
     * selectedOnly, only those that DockingHelper.isSelectedInContainer accepts are kept. A new
     * list is built on each call, in visit order.
     */
    fun <T> findNodes(type: Class<T>, selectedOnly: Boolean = false): List<T> {
        val list = mutableListOf<T>()
        forEachLeafIn(rootBranch) { leaf, dockable ->
            if (!type.isInstance(dockable.node)) return@forEachLeafIn
            if (!selectedOnly || DockingHelper.isSelectedInContainer(dockable)) {
                list += type.cast(dockable.node)
            }
        }
        return list
    }

    /**
     * Applies the same type and selection filter as findNodes but collects the dockables instead
     * of their nodes.
     */
    fun findDockables(type: Class<*>, selectedOnly: Boolean = false): MutableList<Dockable?> {
        val list = mutableListOf<Dockable?>()
        forEachLeafIn(rootBranch) { leaf, dockable ->
            if (!type.isInstance(dockable.node)) return@forEachLeafIn
            if (!selectedOnly || DockingHelper.isSelectedInContainer(dockable)) {
                list += dockable
            }
        }
        return list
    }

    fun refreshDockables() {
        forEachLeafIn(rootBranch) { leaf, dockable ->
            val node = dockable.node
            if (node !is Dockable2) return@forEachLeafIn

            // If the backing model is deleted, remove the dockable from the UI
            if (node is SceneUnit) {
                val unit = node.getUnitModel()
                if (unit != null && unit.isMarkedForDeletion) {
                    // Removal during the walk works because LeafVisitor iterates over a copy of
                    // the leaf's dockables; a removed dockable gets no title update or onAttach.
                    leaf.removeDockable(dockable)
                    return@forEachLeafIn
                }
            }

            // Ensure active dockables have the right name.
            if (dockable.title != node.getTabTitle()) {
                dockable.title = node.getTabTitle()
            }

            // Give all nodes a signal now that the layout has changed
            node.onAttach()
        }
    }

    fun forEachLeaf(function: (DockContainerLeaf, Dockable) -> Unit) {
        forEachLeafIn(getRootBranch(), function)
    }

    fun selectNode(target: Dockable2) {
        forEachLeafIn(rootBranch) { leaf, dockable ->
            if (dockable.node == target) {
                leaf.selectDockable(dockable)
            }
        }
    }

    /**
     * Only select reaches DockingHelper.openDockable; the result is what that call returns.
     */
    fun addDockable(target: Dockable2, select: Boolean, focus: Boolean, floating: Boolean): Dockable? =
        DockingHelper.openDockable(getRootBranch(), target, select)

    fun forEachLeafIn(branch: DockContainerBranch, function: (DockContainerLeaf, Dockable) -> Unit) {
        branch.visit(LeafVisitor(function, this))
    }

    fun logTree() {
        logger.debug { dumpTree() }
    }

    private fun dumpTree(): String {
        val builder = StringBuilder()
        builder.append("----------------------------------------------------------------------------------------------------\n")
        appendTree(builder, rootBranch, 0)
        builder.append("----------------------------------------------------------------------------------------------------\n")
        return builder.toString()
    }

    internal fun appendTree(builder: StringBuilder, branch: DockContainerRootBranch, indent: Int) {
        branch.visit(TreeDumpVisitor(this, builder, indent))
    }

    internal fun appendIndent(builder: StringBuilder, indent: Int) {
        for (i in 0 until indent) builder.append("    ")
    }

    /**
     * Counts ancestors by following parentContainer up to null; for example, a leaf inside a
     * branch under the root has depth 2, and the root itself has depth 0.
     */
    internal fun getDepth(container: DockContainer): Int {
        var depth = 0
        var current: DockContainer? = container.parentContainer
        while (current != null) {
            depth++
            current = current.parentContainer
        }
        return depth
    }

    companion object {
        private val logger: LogWrapper = LogWrapper(LogManager.getLogger(DockLayout::class.java))

        private fun createEmptyAreaNode(dockable: Dockable): Node = Label("Empty Area")

        private fun createEmptyContainerNode(leaf: DockContainerLeaf): Node = Label("Empty Container")

        private fun onDockEvent(event: DockEvent) {
            if (event is DockEvent.DockableParentChanged) {
                val leaf = event.newParent()
                // A leaf that gains a dockable but has no header side yet gets its headers placed
                // at the top.
                if (leaf != null && leaf.side == null && !leaf.dockables.isEmpty()) {
                    leaf.side = Side.TOP
                }
            }
            if (event is DockEvent.DockableClosing) {
                val node = event.dockable().node
                if (node is SceneUnit) {
                    val scene = event.container().scene
                    // If the unit can be attached to the closing container's scene, it is shown
                    // there; otherwise the close is cancelled and the dockable stays in place.
                    if (node.attachToScene(scene)) {
                        node.show()
                    } else {
                        event.cancel()
                    }
                }
            }
        }
    }
}
