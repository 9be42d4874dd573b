/*
 * Custom BentoFX click behaviour for dockable headers. A single primary click on a
 * ClickActivatable node runs the default behaviour and then activates the node. A primary click on
 * the already-selected tab of a closable Dockable2 skips the default behaviour, and on a double
 * click it passes the leaf to DockActions.handleDoubleClick. All other clicks get the default
 * behaviour.
 */
package unnamed

import javafx.scene.input.MouseButton
import javafx.scene.input.MouseEvent
import software.coley.bentofx.control.Header
import software.coley.bentofx.dockable.Dockable
import software.coley.bentofx.dockable.DockableClickBehavior
import software.coley.bentofx.layout.container.DockContainerLeaf

class DockableClickHandler : DockableClickBehavior {
    override fun onMouseClick(container: DockContainerLeaf, dockable: Dockable, header: Header, event: MouseEvent) {
        val dockNode = dockable.node
        val clickNode = dockNode as? ClickActivatable
        if (event.button == MouseButton.PRIMARY && event.clickCount == 1 && clickNode != null) {
            super.onMouseClick(container, dockable, header, event)
            clickNode.activate()
            return
        }

        // Reached on the second event of a double click, since its clickCount is 2, and for single
        // clicks on nodes that are not ClickActivatable.
        if (event.button == MouseButton.PRIMARY && container.selectedDockable == dockable) {
            val closableNode = dockNode as? Dockable2
            if (closableNode != null && closableNode.isClosable) {
                if (event.clickCount == 2) {
                    DockActions.handleDoubleClick(container)
                }
                return
            }
        }
        super.onMouseClick(container, dockable, header, event)
    }
}
