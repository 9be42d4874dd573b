package unnamed

import javafx.event.EventHandler
import javafx.scene.control.Control
import javafx.scene.control.Tooltip
import javafx.scene.input.MouseEvent

/** Shows the tooltip beside the control when the mouse enters it (ExecutorHelper.installTooltip). */
class TooltipShowHandler(private val tooltip: Tooltip, private val control: Control) : EventHandler<MouseEvent> {
    override fun handle(event: MouseEvent) = ExecutorHelper.showTooltipNearControl(tooltip, control)
}
